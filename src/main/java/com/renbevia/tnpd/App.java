package com.renbevia.tnpd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.renbevia.tnpd.activity.im.MyExtensionModule;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.getui.TnIntentService;
import com.renbevia.tnpd.util.LocalParameter;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

/**
 * The application of both generations. It keeps the list of open activities (closed by
 * {@link #AppExit(boolean)}), hands LocalParameter its context and starts the push and IM SDKs.
 */
public class App extends Application {

    private static App instance;

    /**
     * Activities created and not yet destroyed, oldest first.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocalParameter.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        initSdk();
    }

    /**
     * Push (getui): pass-through messages go to getui/TnIntentService. IM (RongCloud): the chat
     * input bar gets the quick-reply tab of activity/im/MyExtensionModule. Both in the main process
     * only.
     */
    private void initSdk() {
        if (!getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            return;
        }
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, TnIntentService.class);

        // The extension manager outlives this Application object, so the module is added once.
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            if (module instanceof MyExtensionModule) {
                return;
            }
        }
        RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
    }

    /**
     * Finishes every open activity. With {@code keepProcess} true the process stays (the callers
     * then start the login screen from the application context); with false the app exits
     * completely.
     */
    public void AppExit(boolean keepProcess) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        if (!keepProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Name of the process this code runs in, or null if it is not found.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Hands a push payload (what = its PushBean type, obj = the payload JSON) to the screen waiting
     * for a driver.
     * It is dropped when that screen is not open.
     */
    public static void sendMessage(Message msg) {
        OrderQiangDanActivity.sendMessage(msg);
    }
}
