/*
 * Drives the orders screen through re-sending cancelled orders and checks both the app's screens
 * and the server's stored records afterwards. The errand test seeds two cancelled orders and a
 * balance that can pay for only one of them. It re-sends the cheap order, then checks the waiting
 * screen, the restored status, the new pickup time and the debited balance. It then tries the dear
 * order and expects a refusal. The truckload test re-tenders a cancelled demand and checks the new
 * time text in storage and in the list row.
 */
package com.renbevia.tnpd.order;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.bean.SendOrderBean;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending an unanswered order again, or asking for quotes again, with a new time. */
public class ResendTest extends OrderAppTest {

    /**
     * Milliseconds in a day, 86,400,000. The long literal keeps sums with epoch milliseconds in
     * long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * A cancelled errand order's "重派此单": a new latest pickup time (tomorrow, 0:00) sends it again, its fare paid
     * again from the balance, and the waiting screen opens; one the balance can't pay again is refused.
     */
    @Test
    public void resendUnanswered() throws Exception {
        // The returned user record is the server's own object, so later reads of its balance see
        // what the server charged.
        JsonObject u = signIn("13900130501", "123456");
        // The server's data is changed only while holding its lock, as with every seeding write in
        // these tests.
        synchronized (server.db) {
            u.addProperty("balance", 20.0);
        }
        // Created first and dearer than the balance: at 30.0 against 20.0 it must be refused. The
        // cheaper order at 12.0 can be paid.
        JsonObject dear = cancelled(order("13900130501", 10001, 1000101, 30.0));
        JsonObject o = cancelled(order("13900130501", 10001, 1000101, 12.0));
        OrderActivity orders = openOrders();
        // Tab 5 lists the cancelled orders; the first of its two rows is the 12.0 order, as the
        // oid check below confirms.
        tab(orders, 5);
        tap(rows(orders, 2).get(0), R.id.tv_tab2);
        pickTomorrow();
        OrderQiangDanActivity wait = waitNext(orders, OrderQiangDanActivity.class);
        SendOrderBean sent = wait.getIntent().getParcelableExtra("sendOrder");
        assertEquals(o.get("oid").getAsString(), sent.getOid());
        assertEquals("3", text(wait, R.id.tv_num));
        // The countdown starts at 10:00 and may already have ticked into 09:xx by the time it is
        // read.
        assertTrue(text(wait, R.id.tv_time).startsWith("09:") || text(wait, R.id.tv_time).equals("10:00"));

        JsonObject stored = stored(o.get("oid").getAsString());
        assertEquals(1, stored.get("status").getAsInt());
        long tomorrow = todayZero() + DAY;
        // The one-minute tolerance covers the seconds between this midnight and the one the app
        // computed.
        assertEquals(tomorrow, stored.get("latePickTime").getAsLong(), 60000);
        // 20.0 minus the 12.0 fare paid again leaves 8.0.
        assertEquals(8.0, u.get("balance").getAsDouble(), 0.001);
        // Only the dear order is still cancelled, so the tab now holds one row.
        rows(orders, 1);

        tap(rows(list(orders)).get(0), R.id.tv_tab2);
        pickTomorrow();
        waitFor("the refusal", () -> "余额不足，请先充值".equals(lastToast()));
        // After the refusal the dear order keeps cancelled status 5.
        assertEquals(5, stored(dear.get("oid").getAsString()).get("status").getAsInt());
    }

    /** A cancelled full-truckload demand's "重新招标": loading tomorrow, all day; it asks for quotes again. */
    @Test
    public void retenderDemand() {
        signIn("13900130502", "123456");
        JsonObject d = demand("13900130502", 10007, "今天 全天（00:00-24:00）");
        synchronized (server.db) {
            d.addProperty("status", 4);
        }
        OrderActivity orders = openOrders();
        OrderDetailTest.switchModule(orders, 6);
        tab(orders, 4);
        tap(rows(orders, 1).get(0), R.id.tv_tab2);
        ((WheelView) dialog().findViewById(R.id.wv1)).setCurrentItem(1);
        tapDialog(R.id.btn_submit);
        // Zero-padded month and day in the form the app puts before the time slot.
        String day = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(todayZero() + DAY));
        waitFor("the demand again", () -> stored(d.get("oid").getAsString()).get("status").getAsInt() == 1);
        assertEquals(day + " 全天（00:00-24:00）", stored(d.get("oid").getAsString()).get("latePickTimeString").getAsString());
        // The re-tendered demand has left the cancelled tab; tab 1 then lists it with the new day.
        rows(orders, 0);
        tab(orders, 1);
        assertEquals(day + " 全天（00:00-24:00）", text(rows(orders, 1).get(0), R.id.tv_time));
    }

    /**
     * Marks a seeded order as cancelled with nothing paid by the shipper, under the server's lock.
     */
    private JsonObject cancelled(JsonObject o) {
        synchronized (server.db) {
            o.addProperty("status", 5);
            o.addProperty("shipperMoney", 0.0);
        }
        return o;
    }

    /** The time dialog: tomorrow, its first hour and minute. */
    private static void pickTomorrow() {
        ((WheelView) dialog().findViewById(R.id.wv1)).setCurrentItem(1);
        tapDialog(R.id.btn_submit);
    }

    /**
     * Midnight at the start of today in the JVM's default time zone, got by zeroing a Calendar's
     * hour, minute, second and millisecond.
     */
    private static long todayZero() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
