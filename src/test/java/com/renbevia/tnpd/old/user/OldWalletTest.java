/*
 * Tests the wallet screens, with values written into the user's server row before the screens load
 * them. The balance and bonus are shown with two decimals, and gold as a whole number. The top-up
 * test submits one payment per method. Through the payments helper, it then reads those payments
 * back from the shared old_payments table, filtered by uid and in insertion order. Neither payment
 * is ever paid, so the balance stays where it was.
 */
package com.renbevia.tnpd.old.user;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AccountChargeActivity;
import com.renbevia.tnpd.ui.MyAccountActivity;
import com.renbevia.tnpd.ui.TuniaoMoneyActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The wallet, recharge (the payment services answer unpaid), gold. */
public class OldWalletTest extends OldUserTest {

    /** The menu's balance entry opens the wallet with the balance and bonus the server holds. */
    @Test
    public void walletFromMenu() {
        JsonObject u = signInOld("13900022001", "abc123");
        synchronized (server.db) {
            // 128.5 is shown as "128.50", and the 3.5 bonus as "3.50" with its unit.
            u.addProperty("balance", 128.5);
            u.addProperty("money_give", 3.5);
        }
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_my_account);
        MyAccountActivity wallet = next(menu, MyAccountActivity.class);
        waitFor("the balance", () -> text(wallet, R.id.tv_yu_e).equals("128.50"));
        assertEquals("3.50元", text(wallet, R.id.tv_zengsong));
        // the title bar shows the bill entry
        assertNotNull(((ImageView) wallet.findViewById(R.id.btn_right)).getDrawable());
    }

    /** The wallet's gold entry shows the user's gold. */
    @Test
    public void goldFromWallet() {
        JsonObject u = signInOld("13900022002", "abc123");
        synchronized (server.db) {
            // The gold is an integer and is shown without decimals.
            u.addProperty("gold", 260);
        }
        MyAccountActivity wallet = start(MyAccountActivity.class);
        tap(wallet, R.id.rl_to_jinbi);
        TuniaoMoneyActivity gold = next(wallet, TuniaoMoneyActivity.class);
        waitFor("the gold", () -> text(gold, R.id.tv_money).equals("260"));
    }

    /** A top-up through Alipay, then WeChat: each payment is made on the server, neither is paid. */
    @Test
    public void rechargeStaysUnpaid() {
        JsonObject u = signInOld("13900022003", "abc123");
        synchronized (server.db) {
            u.addProperty("balance", 20.0);
        }
        MyAccountActivity wallet = start(MyAccountActivity.class);
        tap(wallet, R.id.iv_cz);
        AccountChargeActivity charge = next(wallet, AccountChargeActivity.class);
        // The top-up screen loads the balance itself, formatted like the wallet's.
        waitFor("the balance", () -> text(charge, R.id.et_balance).equals("20.00"));

        tap(charge, R.id.btn_next);
        // An empty amount is refused locally, at once.
        assertEquals("请输入充值金额", lastToast());
        type(charge, R.id.chagre_money, "50");
        tap(charge, R.id.btn_next);
        // The first payment method is tried by default; its payment service answers with failure.
        waitFor("Alipay's answer", () -> "支付失败".equals(lastToast()));
        tap(charge, R.id.rl_charge_wechat);
        tap(charge, R.id.btn_next);
        // Both attempts are stored on the server, so waiting for two rows confirms the second
        // payment reached it.
        waitFor("the WeChat payment", () -> payments(u).size() == 2);

        List<JsonObject> made = payments(u);
        // Rows keep the order they were made in, so paytype "1" comes from the first attempt and
        // "2" from the second.
        assertEquals("1", made.get(0).get("paytype").getAsString());
        assertEquals("2", made.get(1).get("paytype").getAsString());
        for (JsonObject p : made) {
            assertEquals(50.0, p.get("money").getAsDouble(), 0);
            assertFalse(p.get("paid").getAsBoolean());
        }
        // After 500 ms the screen is still open and the balance is still 20, because neither
        // payment was marked paid.
        pass(500);
        assertFalse(charge.isFinishing());
        synchronized (server.db) {
            assertEquals(20.0, u.get("balance").getAsDouble(), 0);
        }
    }

    /**
     * Collects the user's payments from the shared table under the server lock, in table order;
     * the list is empty if there are none.
     */
    private List<JsonObject> payments(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (server.db) {
            for (JsonObject p : server.db.table("old_payments")) {
                if (p.get("uid").getAsString().equals(u.get("uid").getAsString())) list.add(p);
            }
        }
        return list;
    }
}
