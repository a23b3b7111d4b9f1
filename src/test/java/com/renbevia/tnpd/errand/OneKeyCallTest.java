/*
 * Opens the one-key call screen from a module's call icon and checks that it fills the address
 * from the fix and the phone from the signed-in user. It also checks that the fare comes from the
 * service. Booking for later raises the fare from 15.0 to 17.0. One test pins the clock just
 * before midnight to check that the hours offered then still count as booked. Another changes the
 * server's fare between the quote and the call, so the first call is refused with a toast and the
 * second one orders at the new fare.
 */
package com.renbevia.tnpd.errand;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.YiJianHuJiaoActivity;
import com.renbevia.tnpd.view.dialog.ModuleTimeDialog;

import org.junit.Before;
import org.junit.Test;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The one-key call — a courier or van to the pickup address, at the service's one-key fare. */
public class OneKeyCallTest extends ErrandTest {

    @Before
    public void hangzhou() {
        setHangzhouFix();
    }

    /** From help-send: booked for later, called, sent from the balance. */
    @Test
    public void oneKeyCall() {
        JsonObject user = signIn("13830000001", "123456");
        setBalance(user, 50);
        MainActivity main = openHome();
        View song = child(module(main, 0, 10001), 0, "帮我送").getView();
        song.findViewById(R.id.iv_hujiao).performClick();
        YiJianHuJiaoActivity call = start(YiJianHuJiaoActivity.class, started(main, YiJianHuJiaoActivity.class));
        assertEquals("西湖文化广场", text(call, R.id.tv_address));
        assertEquals("13830000001", text(call, R.id.tv_phone));
        waitFor("the fare", () -> text(call, R.id.tv_price).equals("15.0"));

        tap(call, R.id.lay_time);
        Dialog time = shown(ModuleTimeDialog.class);
        ((WheelView) time.findViewById(R.id.wv1)).setCurrentItem(1);
        time.findViewById(R.id.btn_submit).performClick();
        waitFor("the booked fare", () -> text(call, R.id.tv_price).equals("17.0"));

        tap(call, R.id.btn_call);
        started(call, OrderQiangDanActivity.class);
        JsonObject order = lastOrder("13830000001");
        assertEquals(1, order.get("isOneKey").getAsInt());
        assertEquals(1000101, order.get("serviceId").getAsInt());
        assertEquals(17.0, order.get("money").getAsDouble(), 0.001);
        assertEquals("西湖文化广场", order.getAsJsonObject("fromModel").get("fromLocation").getAsString());
        // A one-key order has a pickup only, so its list of drops is empty.
        assertEquals(0, order.getAsJsonArray("toModel").size());
        // The 50 set at the start, less the 17.0 fare, leaves 33.0.
        assertEquals(33.0, user.get("balance").getAsDouble(), 0.001);
    }

    /** Booked at 23:38 for 1点: the hours offered then are tomorrow's, so the fare is the booked one. */
    @Test
    public void bookedJustBeforeMidnight() {
        signIn("13830000003", "123456");
        MainActivity main = openHome();
        View song = child(module(main, 0, 10001), 0, "帮我送").getView();
        song.findViewById(R.id.iv_hujiao).performClick();
        YiJianHuJiaoActivity call = start(YiJianHuJiaoActivity.class, started(main, YiJianHuJiaoActivity.class));
        waitFor("the fare", () -> text(call, R.id.tv_price).equals("15.0"));

        long day = 24 * 3600_000L;
        // Gives the millis from the current UTC time of day to 23:38, kept in the range 0 to a day
        // by adding a day before the modulo; for example, at 10:00 UTC it gives 13h38m.
        long offset = ((23 * 60 + 38) * 60_000L - System.currentTimeMillis() % day + day) % day;
        TimeZone zone = TimeZone.getDefault();
        // An offset of more than half a day is taken the other way, so it stays within ±12 h:
        // 13h38m becomes −10h22m, and 10:00 UTC less 10h22m reads 23:38 the day before. The zone
        // has no daylight rule, so local time is exactly UTC plus that offset.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "23:38"));
        try {
            tap(call, R.id.lay_time);
            Dialog time = shown(ModuleTimeDialog.class);
            ((WheelView) time.findViewById(R.id.wv2)).setCurrentItem(1);
            time.findViewById(R.id.btn_submit).performClick();
        } finally {
            // Restoring the zone in finally keeps the shift from leaking into later tests even if
            // the dialog fails; only the dialog's opening and submit run at 23:38.
            TimeZone.setDefault(zone);
        }
        // The same 17.0 as in oneKeyCall shows that the late choice was priced as a booking.
        waitFor("the booked fare", () -> text(call, R.id.tv_price).equals("17.0"));
    }

    /** From the express van, after the fare changed: the app says so, shows the new fare, then calls. */
    @Test
    public void fareChanged() {
        JsonObject user = signIn("13830000002", "123456");
        setBalance(user, 100);
        MainActivity main = openHome();
        View van = module(main, 1, 10002).getView();
        van.findViewById(R.id.iv_hujiao).performClick();
        Intent intent = started(main, YiJianHuJiaoActivity.class);
        YiJianHuJiaoActivity call = start(YiJianHuJiaoActivity.class, intent);
        waitFor("the fare", () -> text(call, R.id.tv_price).equals("40.0"));

        // This is the fare record of service 1000201 in the server's seed; the screen has just
        // quoted its oneKey value of 40.0.
        JsonObject fare = server.db.seed("errand").getAsJsonObject("fares").getAsJsonObject("1000201");
        try {
            synchronized (server.db) {
                // Changed under the db lock, like the other writes to the server here, after the
                // screen has already shown 40.0.
                fare.addProperty("oneKey", 45);
            }
            tap(call, R.id.btn_call);
            waitFor("the new fare", () -> text(call, R.id.tv_price).equals("45.0"));
            assertEquals("价格已变动，请重新确认", lastToast());
            // The refused call placed no order for this user.
            assertNull(lastOrder("13830000002"));
            tap(call, R.id.btn_call);
            started(call, OrderQiangDanActivity.class);
            assertEquals(10002, lastOrder("13830000002").get("moduleId").getAsInt());
            assertEquals(45.0, lastOrder("13830000002").get("money").getAsDouble(), 0.001);
        } finally {
            synchronized (server.db) {
                fare.addProperty("oneKey", 40);
            }
        }
    }
}
