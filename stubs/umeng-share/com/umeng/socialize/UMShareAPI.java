/*
 * Stand-in for Umeng share's UMShareAPI (the SDK needs the QQ/WeChat apps and the maker's servers).
 * QQ/WeChat sign-in (getPlatformInfo) answers from the host's settings, Java system properties read
 * at each call (UTF-8 strings):
 *   umeng.auth.unionid   the user's unionid; absent: the sign-in is cancelled (onCancel), as when
 *                        the user backs out of the QQ/WeChat screen
 *   umeng.auth.uid       default: the unionid
 *   umeng.auth.openid    default: the unionid
 *   umeng.auth.name      nickname (absent: not in the map)
 *   umeng.auth.iconurl   avatar URL (absent: not in the map)
 * The same values serve both platforms. Callbacks arrive on the main thread: onStart, then
 * onComplete(platform, 2 = get profile, map) or onCancel(platform, 2).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** The "action" of a get-profile answer. */
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Signs in with the platform and reads the user's profile (see the class comment).
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
                                final UMAuthListener listener) {
        final Map<String, String> data = profile();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (data == null) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                }
            }
        });
    }

    /**
     * Takes a result the QQ/WeChat screens returned. The stand-in opens no such screens and
     * answers directly, so there is nothing to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Releases the screen a share or sign-in was started from; the stand-in holds none. */
    public void release() {
    }

    private static Map<String, String> profile() {
        String unionid = System.getProperty("umeng.auth.unionid");
        if (unionid == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        data.put("unionid", unionid);
        data.put("uid", System.getProperty("umeng.auth.uid", unionid));
        data.put("openid", System.getProperty("umeng.auth.openid", unionid));
        putIfSet(data, "name", "umeng.auth.name");
        putIfSet(data, "iconurl", "umeng.auth.iconurl");
        return data;
    }

    private static void putIfSet(Map<String, String> data, String key, String property) {
        String value = System.getProperty(property);
        if (value != null) {
            data.put(key, value);
        }
    }
}
