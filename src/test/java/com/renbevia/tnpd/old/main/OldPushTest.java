/*
 * Sends push messages through PushManager.deliverTransmission and checks where the app routes
 * them. A message without a bracketed tag becomes notification 100, whose intent opens the main
 * map with its message button in the waiting state. Tagged messages reach the screen waiting on
 * that kind of order, which finishes or moves on to the matching success screen with the same id.
 * Each test signs in and stores a fix first.
 */
package com.renbevia.tnpd.old.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.LingSucceedActivity;
import com.renbevia.tnpd.ui.LingWaitActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.PaidanSucceedActivity;
import com.renbevia.tnpd.ui.PaidanWaitActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes from the push stand-in's older broadcast, through push/PushReceiver. */
public class OldPushTest extends OldAppTest {

    @Test
    public void untaggedPushBecomesANotificationThatOpensTheMap() {
        signInOld("13750000001", "abc123");
        storeFix();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // deliverTransmission answers true when the message was handed to the app.
        assertTrue(PushManager.deliverTransmission(app, "您有一条新的系统消息"));
        waitFor("the notification", () -> shadowOf(nm).getNotification(100) != null);
        Notification n = shadowOf(nm).getNotification(100);
        assertEquals("您有一条新的系统消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent inside the notification's PendingIntent; starting the
        // map with it plays the part of a tap on the notification.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PaidanMainActivity.class.getName(), open.getComponent().getClassName());
        PaidanMainActivity map = start(PaidanMainActivity.class, open);
        // the title bar's message button shows that a message waits
        assertEquals(R.drawable.btn_title_xiaoxi1_selector,
                shadowOf(((ImageView) map.findViewById(R.id.btn_right)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void taggedPushesReachTheWaitingScreens() {
        signInOld("13750000002", "abc123");
        storeFix();
        Context app = RuntimeEnvironment.getApplication();
        // The deadline is ten minutes ahead in epoch seconds, the unit lastest_time_m carries, so
        // the order is still open while the screen waits.
        long deadline = System.currentTimeMillis() / 1000 + 600;
        PaidanWaitActivity waiting = start(PaidanWaitActivity.class, new Intent().putExtra("data",
                "{\"id\":\"501\",\"push_count\":\"2\",\"allmoney\":\"27\",\"lastest_time_m\":" + deadline
                        + ",\"tuniao\":[{\"lat\":23.129,\"lng\":113.331}],\"tuniao_icon\":{\"and_icon\":\"\"}}"));
        // The tag opens the message, and the waiting screen must finish and open the succeeded
        // screen with order 501.
        PushManager.deliverTransmission(app, "[抢单]您的订单已被途鸟抢单");
        waitFor("the taken order", () -> shadowOf(waiting).peekNextStartedActivity() != null);
        Intent taken = shadowOf(waiting).getNextStartedActivity();
        assertEquals(PaidanSucceedActivity.class.getName(), taken.getComponent().getClassName());
        assertEquals("501", taken.getStringExtra("id"));
        assertTrue(waiting.isFinishing());

        // The line waiting screen needs only an id, a total and courier points; its tag stands
        // inside the text, not at the start.
        LingWaitActivity line = start(LingWaitActivity.class, new Intent().putExtra("data",
                "{\"id\":\"601\",\"total_account\":\"180\",\"tuniao\":[{\"lat\":23.129,\"lng\":113.331}]}"));
        PushManager.deliverTransmission(app, "您的[专线]需求已被司机接单");
        waitFor("the taken request", () -> shadowOf(line).peekNextStartedActivity() != null);
        Intent chosen = shadowOf(line).getNextStartedActivity();
        assertEquals(LingSucceedActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals("601", chosen.getStringExtra("id"));
    }
}
