/*
 * Stand-in for Umeng share's SnsPlatform (the SDK needs the QQ/WeChat apps and the maker's
 * servers): a share board entry, naming its platform.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
    }
}
