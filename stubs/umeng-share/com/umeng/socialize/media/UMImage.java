/*
 * Stand-in for Umeng share's UMImage (the SDK needs the QQ/WeChat apps and the maker's servers): an
 * image to share, here a drawable resource of the app.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
