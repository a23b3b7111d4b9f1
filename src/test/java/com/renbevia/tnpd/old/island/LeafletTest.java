/*
 * Drives the leaflet order form end to end against the test server. fill() picks a drop through
 * the map chooser, then types the receiver's phone, goods, size, price and tip, and returns the
 * form. The first test pays with balance plus gold and checks the stored order and both
 * deductions. The host then marks the order taken, and the waiting screen hands over to the main
 * screen with the courier's card. The second test starts with too little balance: the order is
 * stored unpaid and the online payment screen opens for the rest. Every read or write of server.db
 * here holds its lock.
 */
package com.renbevia.tnpd.old.island;

import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewMainActivity;
import com.renbevia.tnpd.ui.NewMapChoseActivity;
import com.renbevia.tnpd.ui.OnlinePayActivity;
import com.renbevia.tnpd.ui.PaidanActivity;
import com.renbevia.tnpd.ui.PaidanIngActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leaflet order form, paid from the balance or asking for an online payment, and the wait for a courier. */
public class LeafletTest extends IslandTest {

    /** Fills the form: the drop picked on the map near the fix, the receiver's phone, the goods, a tip. */
    private PaidanActivity fill(String receiverPhone) {
        // Letting pending start-up work run before the first tap means the map icon acts on a
        // fully started form.
        PaidanActivity form = start(PaidanActivity.class);
        settle();
        tap(form, R.id.iv_map_location);
        NewMapChoseActivity map = next(form, NewMapChoseActivity.class);
        AdapterView<?> pois = (AdapterView<?>) map.findViewById(R.id.lv_poi);
        // The place list fills asynchronously, so row 0 exists only after the wait.
        waitFor("places", () -> pois.getAdapter().getCount() > 0);
        tapRow(pois, 0);
        // Returning from the chooser carries the picked place back into the form that started it.
        back(form, map);
        type(form, R.id.et_receive_phone, receiverPhone);
        // Clicking the weight field opens the goods menu. The choice is then made by calling the
        // menu callback directly with item 3, and its title is the goods name later checked on the
        // stored order.
        form.findViewById(R.id.et_bag_weight).performClick();
        form.onContextItemSelected(new RoboMenuItem(3).setTitle("鲜花"));
        type(form, R.id.et_bag_big, "2");
        type(form, R.id.et_bag_price, "300");
        type(form, R.id.et_tip, "5");
        return form;
    }

    /**
     * Worked numbers: the fare of 15 (10 plus the tip of 5) less 500 gold worth 5 leaves 10 to
     * take from the balance, so 100 becomes 90 and gold becomes 0.
     */
    @Test
    public void paidFromTheBalanceThenTakenByACourier() throws Exception {
        JsonObject u = user("13924000401", 100);
        synchronized (server.db) {
            u.addProperty("gold", 500);
        }
        // The receiver is left empty so the first submit fails on validation before anything is
        // sent.
        PaidanActivity form = fill("");
        assertEquals("500", text(form, R.id.et_tn_gold));
        assertEquals("13924000401", text(form, R.id.et_send_phone));
        tap(form, R.id.btn_paidan);
        // The toast asks for the receiver's number and no order is placed.
        assertEquals("请输入收货人号码", lastToast());

        type(form, R.id.et_receive_phone, "13800138000");
        tap(form, R.id.iv_use_gold);
        tap(form, R.id.btn_paidan);
        // The form finishing is the sign that the server accepted the order.
        waitFor("the order", form::isFinishing);
        PaidanIngActivity waiting = next(form, PaidanIngActivity.class);
        // Fare 10 (within 3 km) + tip 5 - 500 gold at 100 a yuan.
        assertEquals("温馨提示：系统已经自动从\n您的账号中扣除10.00运费", dialogText());
        assertEquals("2", text(waiting, R.id.tv_num));
        JsonObject order;
        synchronized (server.db) {
            order = server.db.orders.get(server.db.orders.size() - 1);
            // Status 1 marks a paid order waiting for a courier. The unpaid order of the other
            // test stays at 0.
            assertEquals(1, order.get("status").getAsInt());
            assertEquals("13800138000", order.getAsJsonArray("raddr").get(0).getAsJsonObject().get("phone").getAsString());
            assertEquals("鲜花", order.get("goods").getAsString());
            assertEquals(90.0, u.get("balance").getAsDouble(), 0.001);
            assertEquals(0, u.get("gold").getAsInt());
        }
        tapDialog(R.id.btn_ok);

        pass(3000);
        // Three seconds with no courier must not move the waiting screen anywhere.
        assertTrue(shadowOf(waiting).getNextStartedActivity() == null);
        // The host's answer is the status code, then the push text naming the order's num.
        assertEquals("200 [抢单]您的订单" + order.get("num").getAsString() + "已被途鸟李师傅抢单",
                hostCall("/old/take?order=" + order.get("id").getAsString() + "&courier=9001"));
        waitFor("the courier", () -> {
            pass(1000);
            settle(); // each poll answered before the next one is sent
            return shadowOf(waiting).peekNextStartedActivity() != null;
        });
        NewMainActivity main = next(waiting, NewMainActivity.class);
        // The newest dialog is the courier's card, shown over the main screen.
        Dialog taken = ShadowDialog.getLatestDialog();
        assertEquals("李师傅\t粤A·3K901", ((TextView) taken.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("工号：TN9001", ((TextView) taken.findViewById(R.id.tv_label)).getText().toString());
        assertFalse(main.isFinishing());
        assertWaitingDone(waiting);
    }

    /**
     * With a balance of 3 against a fare of 15 there is not enough to pay from the balance.
     */
    @Test
    public void aShortBalanceAsksForAnOnlinePayment() {
        JsonObject u = user("13924000402", 3);
        PaidanActivity form = fill("13800138000");
        tap(form, R.id.btn_paidan);
        // The server's answer arrives asynchronously, so the test polls for the dialog instead of
        // reading it at once.
        waitFor("the answer", () -> "余额不足，请在线支付".equals(shownDialogText()));
        synchronized (server.db) {
            JsonObject order = server.db.orders.get(server.db.orders.size() - 1);
            // The order is stored but stays unpaid at status 0, and the balance is not touched.
            assertEquals(0, order.get("status").getAsInt());
            assertEquals(3.0, u.get("balance").getAsDouble(), 0.001);
        }
        tapDialog(R.id.btn_ok);
        OnlinePayActivity pay = next(form, OnlinePayActivity.class);
        // Fare 10 + tip 5, less the balance of 3.
        assertEquals("12.00", text(pay, R.id.chagre_money));
    }
}
