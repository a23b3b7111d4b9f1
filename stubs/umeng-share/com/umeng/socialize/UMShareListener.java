/*
 * Stand-in for Umeng share's UMShareListener (the SDK needs the QQ/WeChat apps and the maker's
 * servers): the outcome of ShareAction.share(), on the main thread.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    /** The share went through. */
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
