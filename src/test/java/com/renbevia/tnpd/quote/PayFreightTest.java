/*
 * Pays an order's freight through the pay screen opened from the order list's first tab. Balances
 * and order fields are set or read directly on the server's rows, so each on-screen step can be
 * checked against what the server moved. payFromBalance follows a payment through to the list and
 * the order detail. refusedPayments checks that no amount, too little balance and an unpaid WeChat
 * payment all leave the money where it was. The last test ends the session after the list has
 * loaded, so only the pay screen meets it.
 */
package com.renbevia.tnpd.quote;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.PayFreightActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Pay an order's freight, from the balance the server holds or through WeChat (which answers unpaid). */
public class PayFreightTest extends QuoteAppTest {

    /**
     * The full-truckload order's "运费明细": 1200 paid from a balance of 2000. Its detail then shows the freight paid
     * and no deposit refunded.
     */
    @Test
    public void payFromBalance() throws Exception {
        JsonObject u = signIn("13900140201", "123456");
        synchronized (server.db) {
            u.addProperty("balance", 2000.0);
        }
        // The demand is built first so its fields can be changed before a carrier's quote is taken
        // on it.
        JsonObject d = demand("13900140201", 10007, "12月01日 全天");
        synchronized (server.db) {
            // Set to the string "0" before taking, under the same lock as the balance write above.
            d.addProperty("shipperInfoMoney", "0");
        }
        // The JsonObject overload takes this changed demand rather than creating a fresh one.
        String oid = taken(d, "13700000503", 1200).get("oid").getAsString();
        OrderActivity orders = ordersOf(10007, 1);
        tap(firstRow(orders), R.id.tv_tab0);
        Asked<PayFreightActivity> pay = asked(orders, PayFreightActivity.class);
        // The driver's name comes from a request, so the test polls for it before checking the
        // rest of the screen.
        waitFor("the driver", () -> text(pay.screen, R.id.tv_name).equals("罗师傅"));
        assertEquals("支付运费", text(pay.screen, R.id.tv_title));
        assertEquals("2000.0元", text(pay.screen, R.id.tv_yu));
        type(pay.screen, R.id.et_money, "1200");
        tap(pay.screen, R.id.btn_commit);
        waitFor("paid", pay.screen::isFinishing);
        assertEquals("支付成功", lastToast());
        // 2000 − 1200 = 800 left, and the whole 1200 is recorded as shipperMoney on the order.
        assertEquals(800, u.get("balance").getAsDouble(), 0.001);
        assertEquals(1200, stored(oid).get("shipperMoney").getAsDouble(), 0.001);
        // Handing the result back refreshes the list row, which then shows the paid amount.
        answer(orders, pay);
        assertEquals("1200.0元", text(firstRow(orders), R.id.tv_pay_money));
        // A tap on the row itself, not a tab, opens the order detail for a result.
        firstRow(orders).performClick();
        OrderDetailActivity detail = asked(orders, OrderDetailActivity.class).screen;
        waitFor("the detail", () -> text(detail, R.id.tv_pay_money).equals("已付运费1200.0元"));
        assertEquals("未退定金", text(detail, R.id.tv_pay_deposit));
    }

    /** No amount; more than the balance holds (nothing moves); WeChat, whose payment stays unpaid. */
    @Test
    public void refusedPayments() throws Exception {
        JsonObject u = signIn("13900140202", "123456");
        synchronized (server.db) {
            u.addProperty("balance", 100.0);
        }
        String oid = taken("13900140202", 10007, "13700000503", 1200).get("oid").getAsString();
        OrderActivity orders = ordersOf(10007, 1);
        tap(firstRow(orders), R.id.tv_tab0);
        PayFreightActivity pay = asked(orders, PayFreightActivity.class).screen;
        // With the amount empty the refusal is immediate, so the toast is asserted without
        // waiting.
        tap(pay, R.id.btn_commit);
        assertEquals("请输入金额", lastToast());

        type(pay, R.id.et_money, "1200");
        tap(pay, R.id.btn_commit);
        // 1200 against a balance of 100 is refused only after a request, hence the wait.
        waitFor("the refusal", () -> "余额不足".equals(lastToast()));
        assertFalse(pay.isFinishing());
        assertEquals(100, u.get("balance").getAsDouble(), 0.001);
        // Nothing moved: the balance is still 100 and the order's shipperMoney still 0.
        assertEquals(0, stored(oid).get("shipperMoney").getAsDouble(), 0.001);

        // Selecting the WeChat row switches the payment type before the same commit button is
        // used.
        tap(pay, R.id.lay_wx);
        tap(pay, R.id.btn_commit);
        // held() filters the server's payments table by this order's oid; one row appears once the
        // request lands.
        waitFor("the WeChat payment asked", () -> held("payments", oid).size() == 1);
        JsonObject p = held("payments", oid).get(0);
        assertEquals("unpaid", p.get("status").getAsString());
        // The payment is recorded with payType 1 and stays unpaid.
        assertEquals(1, p.get("payType").getAsInt());
        assertFalse(pay.isFinishing());
        // An unpaid payment credits nothing to the order.
        assertEquals(0, stored(oid).get("shipperMoney").getAsDouble(), 0.001);
    }

    /**
     * The session has ended (its refresh refused) when the pay screen asks for the driver: no driver shows, and the
     * phone and chat icons do nothing.
     */
    @Test
    public void signedOutBeforeTheDriverShows() throws Exception {
        signIn("13900140203", "123456");
        taken("13900140203", 10007, "13700000503", 1200);
        OrderActivity orders = ordersOf(10007, 1);
        // The tokens are expired after ordersOf has loaded the list, so only requests from the pay
        // screen meet the dead session.
        synchronized (server.db) {
            server.db.expireTokens("13900140203");
            // Clearing the refresh tokens makes the refresh fail as well as the token.
            server.db.refreshTokens.clear();
        }
        tap(firstRow(orders), R.id.tv_tab0);
        PayFreightActivity pay = asked(orders, PayFreightActivity.class).screen;
        // The driver request never succeeds, so the name stays empty.
        assertEquals("", text(pay, R.id.tv_name));
        tap(pay, R.id.iv_phone);
        tap(pay, R.id.iv_im);
        assertFalse(pay.isFinishing());
    }
}
