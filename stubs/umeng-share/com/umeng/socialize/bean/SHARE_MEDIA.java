/*
 * Stand-in for Umeng share's SHARE_MEDIA (the SDK needs the QQ/WeChat apps and the maker's
 * servers): the share and sign-in platforms.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS;

    /** The platform's entry for a share board. */
    public SnsPlatform toSnsPlatform() {
        return new SnsPlatform(this);
    }
}
