package com.renbevia.tnpd.push;

import android.view.View;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.OrderBeiQiangActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.order.OrderAppTest;

import org.junit.Test;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pass-through messages from the push cloud (the push stand-in) reach the screen waiting for a driver. */
public class PushTest extends OrderAppTest {

    /**
     * A help-send order just sent waits; a driver takes it and the server's push ("taken") reaches the phone: the
     * waiting screen closes and the screen of who took it opens with the driver the server holds.
     */
    @Test
    public void takenPushOpensTheTakenScreen() throws Exception {
        JsonObject u = signIn("13900150101", "123456");
        synchronized (server.db) {
            u.addProperty("balance", 30.0);
        }
        MainActivity main = sendHelpSend("银泰", "13700150101");
        OrderQiangDanActivity wait = waitNext(main, OrderQiangDanActivity.class);
        String oid = lastOrder("13900150101").get("oid").getAsString();
        host("/driver/take?oid=" + oid);

        assertTrue(PushManager.deliverTransmission(wait, push(oid, 200)));
        OrderBeiQiangActivity taken = waitNext(wait, OrderBeiQiangActivity.class);
        assertTrue(wait.isFinishing());
        JsonObject driver = stored(oid).getAsJsonObject("driverDetail");
        assertEquals("运单被接", text(taken, R.id.tv_title));
        assertEquals(driver.get("nickname").getAsString(), text(taken, R.id.tv_name));
        assertEquals(driver.get("carName").getAsString(), text(taken, R.id.tv_car));
        assertEquals(driver.get("orderNum").getAsInt() + "单", text(taken, R.id.tv_danshu));
        assertEquals(2, stored(oid).get("status").getAsInt());
    }

    /**
     * The order pushed again ("order") refreshes the waiting screen with the server's order: the countdown restarts
     * from the time the order still waits, and the screen stays (before that screen is open, a push is dropped).
     * Once cancelled, the server has no push for it.
     */
    @Test
    public void orderPushRefreshesTheWaitingScreen() throws Exception {
        signIn("13900150102", "123456");
        JsonObject o = order("13900150102", 10001, 1000101, 12.0);
        String oid = o.get("oid").getAsString();
        OrderActivity orders = openOrders();
        // no waiting screen yet: the push is dropped
        PushManager.deliverTransmission(orders, push(oid, 200));
        settle();
        List<View> rows = rows(orders, 1);
        rows.get(0).performClick();
        OrderQiangDanActivity wait = waitNext(orders, OrderQiangDanActivity.class);
        String notified = text(wait, R.id.tv_num);
        pass(90000);
        assertTrue(text(wait, R.id.tv_time), text(wait, R.id.tv_time).startsWith("08:"));

        PushManager.deliverTransmission(wait, push(oid, 200));
        waitFor("the refreshed countdown", () -> text(wait, R.id.tv_time).startsWith("09:5")
                || text(wait, R.id.tv_time).equals("10:00"));
        assertEquals(notified, text(wait, R.id.tv_num));
        assertFalse(wait.isFinishing());
        assertNull(shadowOf(wait).getNextStartedActivity());

        tap(wait, R.id.tv_right);
        tapDialog(R.id.tv_cancel);
        waitFor("the cancel", wait::isFinishing);
        push(oid, 409);
    }

    /** The push the server would send the order's shipper now (host call GET /push/order), with its HTTP status. */
    private static String push(String oid, int status) throws Exception {
        Request request = new Request.Builder().url("http://stub.freight.example/push/order?oid=" + oid).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            assertEquals(body, status, response.code());
            return body;
        }
    }
}
