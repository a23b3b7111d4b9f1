/*
 * Stand-in for Umeng share's UMAuthListener (the SDK needs the QQ/WeChat apps and the maker's
 * servers): the outcome of UMShareAPI.getPlatformInfo, on the main thread.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    /** Signed in; data holds the user's profile (unionid, uid, openid, name, iconurl). */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
