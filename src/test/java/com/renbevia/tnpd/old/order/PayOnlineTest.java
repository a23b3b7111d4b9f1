/*
 * Covers the pay prompt the order form shows when the balance falls short. A user is signed in
 * with little or no money, and an order is filled in on the main map and sent. The first test
 * follows the prompt's pay button to OnlinePayActivity, tries Alipay and then WeChat, and checks
 * through the server's old_payments rows that both attempts are recorded for the shortfall and
 * stay unpaid. The order is left in status 0 and the balance is untouched. The second test checks
 * that the prompt's other button opens the recharge screen and that no loading dialog is left
 * showing. lastOrder() and payments() read copies of server data under the server.db lock.
 */
package com.renbevia.tnpd.old.order;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AccountChargeActivity;
import com.renbevia.tnpd.ui.OnlinePayActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.PingLeiXjActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order form's pay prompt: an order the balance doesn't cover, paid online (the payment services answer unpaid). */
public class PayOnlineTest extends OldOrderTest {

    @Test
    public void shortBalanceAsksForTheRestAndOnlinePaymentStaysUnpaid() throws Exception {
        // A balance of 3 yuan is below any fare here, so sending triggers the prompt.
        JsonObject u = user("13750000201", 3, 0);
        PaidanMainActivity map = openMap();
        route(map, 1, "广州塔", "13800003333");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiXjActivity.class,
                s -> tapRow((android.widget.GridView) s.findViewById(R.id.gv_pinglei), 0));
        tap(map, R.id.tv_da_time);
        tapDialog(R.id.tv_queding);
        // The fare is read before sending because the shortfall is derived from it.
        float fare = Float.parseFloat(text(map, R.id.tv_yufei));
        tap(map, R.id.btn_all_paidan);
        waitFor("the pay prompt", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString().contains("余额不足"));
        // Shortfall rounded to cents: a fare of 12.35 gives round(935.0) / 100.0 = 9.35, rendered
        // as "9.35".
        String rest = String.valueOf(Math.round((fare - 3) * 100) / 100.0);
        String prompt = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString();
        assertTrue(prompt, prompt.contains("还需支付" + rest + "元"));
        JsonObject o = lastOrder(u);
        // Sending created the order on the server, but unpaid (status 0).
        assertEquals(0, o.get("status").getAsInt());
        // No waiting screen was started for the unpaid order.
        assertFalse(shadowOf(map).getNextStartedActivity() != null);

        // "去支付": the shortfall, locked
        tapDialog(R.id.btn_cancle);
        // The map starts the payment screen for a result with request code 97.
        assertEquals(97, shadowOf(map).peekNextStartedActivityForResult().requestCode);
        OnlinePayActivity pay = next(map, OnlinePayActivity.class);
        assertEquals(rest, text(pay, R.id.chagre_money));
        // The amount field is disabled, so the user cannot change the shortfall.
        assertFalse(pay.findViewById(R.id.chagre_money).isEnabled());

        // Alipay: the payment service answers unpaid
        tap(pay, R.id.rl_charge_alipay);
        tap(pay, R.id.btn_next);
        // The Alipay attempt ends in a failure toast.
        waitFor("Alipay's answer", () -> "支付失败".equals(lastToast()));
        // WeChat: the payment isn't made either
        tap(pay, R.id.rl_charge_wechat);
        tap(pay, R.id.btn_next);
        // The WeChat attempt is confirmed by its payment record on the server rather than a toast.
        waitFor("the second payment", () -> payments(u).size() == 2);
        // Resuming the pay screen, as on coming back from a payment app, does not close it while
        // the payment is unpaid.
        pay.onResume();
        assertFalse(pay.isFinishing());

        List<JsonObject> made = payments(u);
        // Payment rows follow the order of the attempts: Alipay first with paytype 1, then WeChat
        // with paytype 2.
        assertEquals("1", made.get(0).get("paytype").getAsString());
        assertEquals("2", made.get(1).get("paytype").getAsString());
        for (JsonObject p : made) {
            assertEquals(Double.parseDouble(rest), p.get("money").getAsDouble(), 0.001);
            // Each attempt is tied to the order's number and is for the shortfall.
            assertEquals(o.get("num").getAsString(), p.get("pay_ordernum").getAsString());
            assertFalse(p.get("paid").getAsBoolean());
        }
        assertEquals(0, lastOrder(u).get("status").getAsInt());
        synchronized (server.db) {
            assertEquals(3, u.get("balance").getAsDouble(), 0.001);
        }
    }

    @Test
    public void thePromptAlsoOffersRecharging() throws Exception {
        // Zero balance.
        user("13750000202", 0, 0);
        PaidanMainActivity map = openMap();
        route(map, 1, "正佳广场", "13800003333");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiXjActivity.class,
                s -> tapRow((android.widget.GridView) s.findViewById(R.id.gv_pinglei), 0));
        tap(map, R.id.tv_da_time);
        tapDialog(R.id.tv_queding);
        // The other send button leads to the same prompt.
        tap(map, R.id.btn_my_paidan);
        // The prompt's ok button offers recharging.
        waitFor("the pay prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
                && "去充值".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)).getText().toString()));
        // the send's loading dialog is gone, not left up behind the prompt
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog holding iv_loading that is still showing would mean the send's loading
            // dialog was left behind the prompt.
            assertFalse("the loading dialog is still up", d.isShowing() && d.findViewById(R.id.iv_loading) != null);
        }
        tapDialog(R.id.btn_ok);
        // The prompt's recharge button starts AccountChargeActivity.
        assertEquals(AccountChargeActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user's order placed last, from the server. */
    private JsonObject lastOrder(JsonObject u) {
        // The last matching order in the server's list wins; null if the user has none.
        JsonObject last = null;
        synchronized (server.db) {
            for (JsonObject o : server.db.orders) {
                // A deep copy lets the test read the order after the lock is released.
                if (o.has("old") && o.get("uid").getAsString().equals(u.get("uid").getAsString())) last = o.deepCopy();
            }
        }
        return last;
    }

    /**
     * The user's rows from the server's old_payments table, copied, in table order.
     */
    private List<JsonObject> payments(JsonObject u) {
        List<JsonObject> list = new java.util.ArrayList<>();
        synchronized (server.db) {
            for (JsonObject p : server.db.table("old_payments")) {
                if (p.get("uid").getAsString().equals(u.get("uid").getAsString())) list.add(p.deepCopy());
            }
        }
        return list;
    }
}
