/*
 * Stand-in for ShareSDK's ShareSDK (the SDK needs the share apps and the maker's servers): hands out
 * the share platforms by name (SinaWeibo, Wechat, WechatMoments, QZone, QQ, TencentWeibo).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    /** Nothing to set up in the stand-in. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
