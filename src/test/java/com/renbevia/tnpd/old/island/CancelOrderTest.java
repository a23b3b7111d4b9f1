/*
 * Checks the older order-cancel screen against the server's orders list. order() seeds a paid
 * older order with a given status and amount, setting a courier id only from status 2 up. open()
 * starts the screen with that order's number. The first test cancels a waiting order with two
 * reasons and checks the refund and the stored reason text. The second shows that an order in
 * status 2 is refused, that it keeps its status and the user's balance, and that its number is
 * left in LocalParameter.
 */
package com.renbevia.tnpd.old.island;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.PaidanCancleActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cancelling an order on the older cancel screen, with the reasons; an order a courier took can't be. */
public class CancelOrderTest extends IslandTest {

    /** A paid older order of the user in this status; returns its number. */
    private String order(JsonObject u, int status, double allmoney) {
        // oid and id share one value, and the screen is given "PD" followed by that value.
        String id = server.db.newOid();
        JsonObject o = new JsonObject();
        o.addProperty("oid", id);
        o.addProperty("id", id);
        o.addProperty("num", "PD" + id);
        o.addProperty("old", true);
        o.addProperty("uid", u.get("uid").getAsString());
        o.addProperty("phone", u.get("phone").getAsString());
        o.addProperty("status", status);
        o.addProperty("paid", true);
        o.addProperty("allmoney", allmoney);
        // From status 2 up, the order is given courier id "9001"; below that, the courier stays
        // empty.
        o.addProperty("qid", status >= 2 ? "9001" : "");
        server.db.orders.add(o);
        return "PD" + id;
    }

    private PaidanCancleActivity open(String num) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaidanCancleActivity.class);
        i.putExtra("num", num);
        return start(PaidanCancleActivity.class, i);
    }

    @Test
    public void aWaitingOrderIsCancelledAndRefunded() {
        JsonObject u = user("13924000501", 20);
        String num;
        synchronized (server.db) {
            // The order is seeded under the server's lock because the server thread reads the same
            // list.
            num = order(u, 1, 15);
        }
        PaidanCancleActivity cancel = open(num);
        tap(cancel, R.id.btn_paidan);
        // With no reason checked, the request is refused on the screen.
        assertEquals("请选择取消原因", lastToast());

        ((CheckBox) cancel.findViewById(R.id.cb_not_send)).setChecked(true);
        ((CheckBox) cancel.findViewById(R.id.cb_other)).setChecked(true);
        // The checked reasons are stored joined by a comma in checkbox order, as the later
        // assertion on "cancel" shows.
        tap(cancel, R.id.btn_paidan);
        waitFor("the cancel", cancel::isFinishing);
        assertEquals("取消订单成功", lastToast());
        assertEquals(99, shadowOf(cancel).getResultCode());
        synchronized (server.db) {
            JsonObject o = server.db.orders.get(server.db.orders.size() - 1);
            assertEquals(6, o.get("status").getAsInt());
            assertEquals("暂时不发货了,其他原因", o.get("cancel").getAsString());
            // Cancelling sets status 6 and refunds the order's 15: 20 + 15 = 35.
            assertEquals(35.0, u.get("balance").getAsDouble(), 0.001);
        }
    }

    @Test
    public void aTakenOrderStays() {
        JsonObject u = user("13924000502", 20);
        String num;
        synchronized (server.db) {
            num = order(u, 2, 15);
        }
        PaidanCancleActivity cancel = open(num);
        ((CheckBox) cancel.findViewById(R.id.cb_other)).setChecked(true);
        tap(cancel, R.id.btn_paidan);
        waitFor("the answer", cancel::isFinishing);
        assertEquals("订单已经被抢", lastToast());
        // After the refusal, the order's number is left in the LocalParameter singleton.
        assertEquals(num, LocalParameter.getInstance().getNum());
        synchronized (server.db) {
            assertEquals(2, server.db.orders.get(server.db.orders.size() - 1).get("status").getAsInt());
            assertEquals(20.0, u.get("balance").getAsDouble(), 0.001);
        }
        assertFalse(cancel.isChangingConfigurations());
        assertTrue(cancel.isFinishing());
    }
}
