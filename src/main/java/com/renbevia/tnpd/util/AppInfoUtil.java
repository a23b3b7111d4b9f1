package com.renbevia.tnpd.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Whether other apps are installed.
 */
public class AppInfoUtil {

    /**
     * True if QQ (or QQ lite) is installed.
     */
    public static boolean isQQClientAvailable(Activity activity) {
        return isInstalled(activity, "com.tencent.mobileqq") || isInstalled(activity, "com.tencent.qqlite");
    }

    /**
     * True if WeChat is installed.
     */
    public static boolean isWeixinAvilible(Activity activity) {
        return isInstalled(activity, "com.tencent.mm");
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
