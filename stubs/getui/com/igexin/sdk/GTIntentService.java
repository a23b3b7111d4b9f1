/*
 * Stand-in for Getui's GTIntentService (the SDK needs the maker's push cloud): the app's receiver of
 * push events. The app extends it (getui/TnIntentService) and registers the class with
 * PushManager.registerPushIntentService; the stand-in then creates one instance, attaches the
 * application context and calls the callbacks on the main thread (see PushManager).
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public GTIntentService() {
    }

    /** Gives the instance its context, as the system does for a started service. */
    final void attach(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The push process's id (not sent by the stand-in). */
    public abstract void onReceiveServicePid(Context context, int pid);

    /** A pass-through message. */
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    /** The client id, once push is initialised. */
    public abstract void onReceiveClientId(Context context, String clientid);

    /** Online state changes (not sent by the stand-in). */
    public abstract void onReceiveOnlineState(Context context, boolean online);

    /** Command results (not sent by the stand-in). */
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    /** A notification arrived (not sent by the stand-in). */
    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    /** A notification was tapped (not sent by the stand-in). */
    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
