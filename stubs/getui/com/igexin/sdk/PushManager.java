/*
 * Stand-in for Getui's PushManager (the SDK needs the maker's push cloud). initialize() hands out a
 * client id (32 random hex digits, the same for the life of the process); getClientid() is null
 * before that. The host (a test or run, standing in for the push cloud) delivers pass-through
 * messages with
 *
 *     PushManager.deliverTransmission(context, "payload text");
 *
 * which, when push is initialised and on, posts to the main thread:
 * - onReceiveMessageData(context, GTTransmitMessage) to the GTIntentService class registered with
 *   registerPushIntentService (one instance, created on first use, with the application context);
 * - the old SDK's broadcast to the app's package: action "com.igexin.sdk.action.<appid>", extras
 *   int "action" = 10001, String "appid", byte[] "payload" (UTF-8), String "taskid",
 *   String "messageid" (push/PushReceiver reads these).
 * On initialize the client id is announced the same two ways: onReceiveClientId(context, clientid)
 * and the broadcast with "action" = 10002 and String "clientid"; a service registered after
 * initialize gets onReceiveClientId. <appid> is the manifest's application meta-data PUSH_APPID
 * ("" if absent).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {

    /** "action" extra of a pass-through message broadcast. */
    private static final int ACTION_TRANSMISSION = 10001;
    /** "action" extra of a client id broadcast. */
    private static final int ACTION_CLIENT_ID = 10002;

    private static final PushManager INSTANCE = new PushManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String clientId;
    private boolean turnedOn;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private int messageCount;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts push: makes the client id (once per process), turns push on and announces the id. */
    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        turnedOn = true;
        announceClientId(context.getApplicationContext(), true);
    }

    /** Registers the app's GTIntentService subclass that receives the push callbacks. */
    public synchronized void registerPushIntentService(Context context,
                                                       Class<? extends GTIntentService> serviceClass) {
        this.serviceClass = serviceClass;
        this.service = null;
        if (clientId != null) {
            announceClientId(context.getApplicationContext(), false);
        }
    }

    /** The client id, or null before initialize(). */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return clientId != null && turnedOn;
    }

    /** Turns push back on (after stopService); no effect before initialize(). */
    public synchronized void turnOnPush(Context context) {
        if (clientId != null) {
            turnedOn = true;
        }
    }

    /** Turns push off: no messages are delivered until turnOnPush or initialize. */
    public synchronized void stopService(Context context) {
        turnedOn = false;
    }

    /**
     * Acknowledges a pass-through message to the push cloud.
     *
     * @param actionId 90001..90999, the app's own feedback codes
     * @return whether the acknowledgement was accepted (push initialised, ids present)
     */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid,
                                                    int actionId) {
        return clientId != null && taskid != null && messageid != null;
    }

    /**
     * Host call standing in for the push cloud: delivers a pass-through message (see the class
     * comment).
     *
     * @return false (nothing delivered) when push is not initialised or turned off
     */
    public static boolean deliverTransmission(Context context, String payload) {
        final Context app = context.getApplicationContext();
        final String taskid;
        final String messageid;
        synchronized (INSTANCE) {
            if (!INSTANCE.isPushTurnedOn(app)) {
                return false;
            }
            INSTANCE.messageCount++;
            taskid = "task" + INSTANCE.messageCount;
            messageid = "msg" + INSTANCE.messageCount;
        }
        final byte[] bytes = payload.getBytes(Charset.forName("UTF-8"));
        INSTANCE.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService target = INSTANCE.service(app);
                if (target != null) {
                    target.onReceiveMessageData(app, new GTTransmitMessage(bytes));
                }
                Intent intent = broadcast(app, ACTION_TRANSMISSION);
                intent.putExtra("appid", appId(app));
                intent.putExtra("payload", bytes);
                intent.putExtra("taskid", taskid);
                intent.putExtra("messageid", messageid);
                app.sendBroadcast(intent);
            }
        });
        return true;
    }

    /** Tells the registered service the client id and, if asked, broadcasts it. */
    private void announceClientId(final Context app, final boolean broadcast) {
        final String cid = clientId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService target = service(app);
                if (target != null) {
                    target.onReceiveClientId(app, cid);
                }
                if (broadcast) {
                    Intent intent = broadcast(app, ACTION_CLIENT_ID);
                    intent.putExtra("clientid", cid);
                    app.sendBroadcast(intent);
                }
            }
        });
    }

    /** The registered service's instance (created and attached on first use), or null. */
    private synchronized GTIntentService service(Context app) {
        if (service == null && serviceClass != null) {
            try {
                service = serviceClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
            }
            service.attach(app);
            service.onCreate();
        }
        return service;
    }

    private static Intent broadcast(Context app, int action) {
        Intent intent = new Intent("com.igexin.sdk.action." + appId(app));
        intent.setPackage(app.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }

    /** The manifest's application meta-data PUSH_APPID, or "". */
    private static String appId(Context app) {
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get("PUSH_APPID");
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
