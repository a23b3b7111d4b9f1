package com.youth.banner.listener;

/** Stand-in for Banner 1.x's OnBannerListener (the library isn't served): a page was tapped. */
public interface OnBannerListener {

    /** @param position index of the tapped image in the list given to {@code Banner.setImages} */
    void OnBannerClick(int position);
}
