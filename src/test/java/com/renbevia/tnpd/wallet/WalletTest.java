/*
 * Checks the wallet, the top-up screen and the older pay screen against the fake server's users,
 * orders and payments tables. PayTask.pay answers with result status 6001, so each Alipay attempt
 * ends in the "支付失败" toast. The tests check that every attempt still leaves a payment row marked
 * "unpaid" and that the balance does not move. payments returns a user's rows in table order,
 * which is how the first attempt is told from the second.
 */
package com.renbevia.tnpd.wallet;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.AccountActivity;
import com.renbevia.tnpd.activity.view.AccountChargeActivity;
import com.renbevia.tnpd.activity.view.OrderPayActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wallet, recharge (WeChat and Alipay answer unpaid), the older pay screen. */
public class WalletTest extends AppTest {

    /** The drawer's account entry opens the wallet with the balance, gift amount and gold the server holds. */
    @Test
    public void walletFromDrawer() {
        LocalParameter.getInstance().putAdCode("440106").commit();
        JsonObject u = signIn("13900016001", "123456");
        synchronized (server.db) {
            // These are the values the account page must show; the double 128.5 prints as "128.5".
            u.addProperty("balance", 128.5);
            u.addProperty("voucher", 3.5);
            u.addProperty("gold", 260);
        }
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.account);
        AccountActivity account = next(main, AccountActivity.class);
        waitFor("the account", () -> text(account, R.id.tv_money).equals("128.5"));
        assertEquals("3.5", text(account, R.id.tv_give));
        assertEquals("260", text(account, R.id.tv_gold));
    }

    /** A top-up through Alipay, then WeChat: each payment is made on the server, neither is paid, the balance stays. */
    @Test
    public void rechargeStaysUnpaid() {
        JsonObject u = signIn("13900016002", "123456");
        synchronized (server.db) {
            u.addProperty("balance", 20.0);
        }
        AccountActivity account = start(AccountActivity.class);
        waitFor("the account", () -> text(account, R.id.tv_money).equals("20.0"));
        tap(account, R.id.tv_charge);
        AccountChargeActivity charge = next(account, AccountChargeActivity.class);
        // The top-up page shows the same balance it was opened with.
        assertEquals("20.0", text(charge, R.id.tv_money));

        // With no amount typed, the page refuses at once and no payment row exists yet.
        tap(charge, R.id.btn_recharge);
        assertEquals("请输入充值金额", lastToast());
        assertTrue(payments("13900016002").isEmpty());

        type(charge, R.id.et_charge, "50");
        tap(charge, R.id.btn_recharge);
        // Alipay is the method in use until lay_wx is tapped, so this first attempt goes through
        // Alipay.
        waitFor("Alipay's answer", () -> "支付失败".equals(lastToast()));
        tap(charge, R.id.lay_wx);
        tap(charge, R.id.btn_recharge);
        // Two rows means both attempts reached the server: first the Alipay one, now the WeChat
        // one.
        waitFor("the WeChat payment", () -> payments("13900016002").size() == 2);
        // Lets 500 ms pass after the WeChat payment before the page is checked to be still open.
        pass(500);

        List<JsonObject> made = payments("13900016002");
        // Rows are in creation order: payType 2 for the Alipay attempt first, then 1 for WeChat.
        assertEquals(2, made.get(0).get("payType").getAsInt());
        assertEquals(1, made.get(1).get("payType").getAsInt());
        for (JsonObject p : made) {
            assertEquals(50.0, p.get("money").getAsDouble(), 0);
            assertEquals("unpaid", p.get("status").getAsString());
        }
        // An unpaid answer leaves the page open and the balance at 20.0.
        assertFalse(charge.isFinishing());
        assertEquals(20.0, u.get("balance").getAsDouble(), 0);
    }

    /**
     * The older pay screen, opened as the pay dialog's "recharge" opens it (type 0) and for an order's payment
     * (type 1): the payments wait unpaid, and an order that isn't the user's is refused.
     */
    @Test
    public void orderPayScreen() {
        JsonObject u = signIn("13900016003", "123456");
        String oid;
        synchronized (server.db) {
            oid = server.db.newOid();
            JsonObject order = new JsonObject();
            order.addProperty("oid", oid);
            order.addProperty("phone", "13900016003");
            order.addProperty("moduleId", 10001);
            order.addProperty("serviceId", 1000101);
            order.addProperty("createTime", System.currentTimeMillis());
            order.addProperty("status", 1);
            server.db.orders.add(order);
        }
        // In type 0, the typed 30 is the amount charged rather than the extra's 12.5, and the
        // payment carries an empty oid.
        Intent topUp = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class)
                .putExtra("type", 0).putExtra("orderId", oid).putExtra("money", 12.5)
                .putExtra("moduleId", 10001).putExtra("serviceId", 1000101);
        OrderPayActivity pay = start(OrderPayActivity.class, topUp);
        type(pay, R.id.et_money, "30");
        tap(pay, R.id.btn_recharge);
        waitFor("Alipay's answer", () -> "支付失败".equals(lastToast()));

        // A copy of the intent with type 1 turns the same extras into an order payment, which
        // shows the extra's 12.5 in et_money.
        Intent order = new Intent(topUp).putExtra("type", 1);
        OrderPayActivity orderPay = start(OrderPayActivity.class, order);
        assertEquals("12.5", text(orderPay, R.id.et_money));
        tap(orderPay, R.id.lay_wx);
        tap(orderPay, R.id.btn_recharge);
        waitFor("the order's payment", () -> payments("13900016003").size() == 2);

        List<JsonObject> made = payments("13900016003");
        assertEquals(30.0, made.get(0).get("money").getAsDouble(), 0);
        // The top-up row has an empty oid, while the order row carries the order's oid.
        assertEquals("", made.get(0).get("oid").getAsString());
        assertEquals(12.5, made.get(1).get("money").getAsDouble(), 0);
        assertEquals(oid, made.get(1).get("oid").getAsString());
        assertEquals("unpaid", made.get(1).get("status").getAsString());
        // Neither unpaid payment changes the user's balance, which stays 0.0.
        assertEquals(0.0, u.get("balance").getAsDouble(), 0);

        // Order id "1" matches no order of this user, so the server answers "订单不存在".
        OrderPayActivity other = start(OrderPayActivity.class, new Intent(order).putExtra("orderId", "1"));
        tap(other, R.id.btn_recharge);
        waitFor("the refusal", () -> "订单不存在".equals(lastToast()));
    }

    /**
     * Collects the user's payments rows under the server.db lock, in table order.
     */
    private List<JsonObject> payments(String phone) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (server.db) {
            for (JsonObject p : server.db.table("payments")) {
                if (p.get("phone").getAsString().equals(phone)) list.add(p);
            }
        }
        return list;
    }
}
