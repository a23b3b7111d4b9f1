/*
 * Stand-in for ShareSDK's PlatformActionListener (the SDK needs the share apps and the maker's
 * servers): the outcome of Platform.share, on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    /** Done; action 9 = share, res = the platform's answer. */
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
