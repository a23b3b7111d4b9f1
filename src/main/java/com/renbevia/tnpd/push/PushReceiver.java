/*
 * Handles broadcasts from the igexin push SDK. A pass-through message is first acknowledged to the
 * SDK, then its text is routed: payloads carrying one of three bracketed tags become empty
 * messages 1, 2 or 3 on the static handler, and any other text sets the stored "message" flag and
 * posts a notification that opens PaidanMainActivity. A client-ID broadcast is stored under
 * "channelId". The static handler is the only state shared with the rest of the app, and while it
 * is null, tagged payloads are dropped without notice.
 */
package com.renbevia.tnpd.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.util.LocalParameter;
import com.igexin.sdk.PushManager;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Static, so every receiver instance the system creates shares it; each send below checks it
	 * for null first.
	 */
	public static Handler handler;

	public NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "action" extra reads as 0 and falls to the default branch, but the extras
		// Bundle itself must be present.
		Bundle bundle = intent.getExtras();
		Log.d("msgdata", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			String appid = bundle.getString("appid");
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// Feedback is sent before the payload is checked, so even a message with no payload is
			// acknowledged; the outcome is only printed to standard output.
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);

			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decoded with the platform default charset, which is UTF-8 on Android.
				String data = new String(payload);
				Log.d("msgdata", "receiver payload : " + data);
				// Order decides the route. The first tag must be a prefix, while the other two may
				// appear anywhere, so a payload that starts with the first tag and also contains
				// the second still yields message 1.
				if (data.startsWith("[抢单]")) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				} else if (data.contains("[顺风车]")) {
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
				} else if (data.contains("[专线]")) {
					if (handler != null) {
						handler.sendEmptyMessage(3);
					}
				} else {
					// Only untagged text sets the "message" flag and produces a visible
					// notification.
					LocalParameter.getInstance().saveString("message", "1");
					showIntentActivityNotify(context, data);
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.d("msgdata", cid);
			// Overwrites any client ID saved earlier.
			LocalParameter.getInstance().saveString("channelId", cid);

			break;

		default:
			break;
		}
	}

	/**
	 * Scans at most 100 running tasks and returns true at the first whose top or base activity
	 * belongs to the hard-coded package name; an empty task list gives false.
	 */
	public boolean checkActivity(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
		String MY_PKG_NAME = "com.cyberblue.iitag";
		boolean isAppRunning = false;

		for (ActivityManager.RunningTaskInfo info : taskList) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				break;
			}
		}

		return isAppRunning;
	}

	/**
	 * Builds a notification that uses the message as both title and text, with default sound and
	 * auto-cancel on tap. The two fields are replaced on every call.
	 */
	public void showIntentActivityNotify(Context context, String msg) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		/* 设置通知 */
		mBuilder.setContentTitle(msg)

		.setContentText(msg)
				.setTicker("新的消息")
				// 通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
				.setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
				.setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
				.setOngoing(false)// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_SOUND)// 添加声音
				.setSmallIcon(R.drawable.logo);// 设置通知小ICON

		Intent resultIntent = new Intent(context, PaidanMainActivity.class);

		// SINGLE_TOP reuses PaidanMainActivity if it is already on top instead of stacking a
		// second copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, updated in place.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		// The fixed id 100 makes each new message replace the previous notification rather than
		// add another.
		mNotificationManager.notify(100, mBuilder.build());
	}

}
