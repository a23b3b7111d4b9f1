/*
 * Checks the commission an inviter earns from an invited friend's two paid orders, then its bill
 * and withdrawal. The friend, the pay password and a withdrawal account are seeded into server.db.
 * The friend then pays 200 and 100, which must yield 10.00 and 5.00 (15.00 in all). A withdrawal
 * of 20 must be refused and one of 10 accepted with a 0.20 fee. Afterwards 5.00 must be left and
 * 10.00 shown as withdrawn.
 */
package com.renbevia.tnpd.old.user;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.MyAccountActivity;
import com.renbevia.tnpd.ui.MyYongJinBillActivity;
import com.renbevia.tnpd.ui.NewYongJinAccountOutActivity;
import com.renbevia.tnpd.ui.YongJinActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The commission on an invited friend's orders, its bill, and withdrawing it (not more than is left). */
public class OldCommissionTest extends OldUserTest {

    @Test
    public void commissionBillAndWithdrawal() {
        JsonObject u = signInOld("13900022401", "abc123");
        // The first order is two minutes old and the second one minute old, so the bill lists the
        // second one first.
        long t1 = System.currentTimeMillis() - 120000;
        long t2 = System.currentTimeMillis() - 60000;
        synchronized (server.db) {
            JsonObject friend = server.db.addUser("13900022402", "abc123");
            // The friend's "inviter" points at the signed-in user's uid, which is what ties the
            // friend's orders to this user's commission.
            friend.addProperty("inviter", u.get("uid").getAsString());
            // Without this the pay password typed at the withdrawal would have nothing to match.
            u.addProperty("payPassword", "pay123");
            JsonObject a = new JsonObject();
            a.addProperty("bankId", 94001);
            a.addProperty("phone", "13900022401");
            a.addProperty("kind", 2);
            a.addProperty("bank", "支付宝");
            a.addProperty("sub", "");
            a.addProperty("num", "yj@example.com");
            a.addProperty("name", "张三");
            a.addProperty("card", "440106199001011235");
            a.addProperty("status", 2);
            a.addProperty("time", System.currentTimeMillis());
            // This account is what the withdrawal screen shows as its "bank num" text.
            server.db.table("withdrawAccounts").add(a);
        }
        paidOrder("13900022402", 200, t1);
        paidOrder("13900022402", 100, t2);
        MyAccountActivity wallet = start(MyAccountActivity.class);
        tap(wallet, R.id.rl_to_yongjin);
        YongJinActivity commission = next(wallet, YongJinActivity.class);
        // Each order earns 5%: 200 gives 10.00 and 100 gives 5.00, for 15.00.
        waitFor("the commission", () -> text(commission, R.id.tv_yongjiye).equals("15.00"));
        assertEquals("15.00", text(commission, R.id.v_ss_right1));
        // Nothing has been withdrawn yet; after the 10.00 withdrawal this shows 10.00.
        assertEquals("0.00", text(commission, R.id.v_ss_right3));
        assertEquals("1", text(commission, R.id.v_ss_right4));
        assertEquals("2%", text(commission, R.id.v_sxf));

        tap(commission, R.id.rl_set_yongjinshouru);
        MyYongJinBillActivity bill = next(commission, MyYongJinBillActivity.class);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        waitFor("the commission bill", () -> rows(bill, R.id.lv_list_view).size() == 2);
        // The newest commission comes first: the 100 order's 5.00.
        assertEquals("13900022402|" + f.format(new Date(t2 / 1000 * 1000)) + "|5.00", rows(bill, R.id.lv_list_view).get(0));
        assertEquals("13900022402|" + f.format(new Date(t1 / 1000 * 1000)) + "|10.00", rows(bill, R.id.lv_list_view).get(1));

        tap(commission, R.id.btn_yjtx);
        NewYongJinAccountOutActivity out = next(commission, NewYongJinAccountOutActivity.class);
        waitFor("the commission left", () -> text(out, R.id.tv_money).equals("15.00"));
        assertEquals("手续费：2%", text(out, R.id.tv_fee));
        waitFor("the account", () -> text(out, R.id.tv_card).equals("支付宝 yj@example.com"));
        // 20 is more than the 15.00 left, so the submit is refused.
        type(out, R.id.et_money, "20");
        type(out, R.id.et_pay_pwd, "pay123");
        tap(out, R.id.btn_submit);
        // The toast is checked right after the tap, with no wait, so the refusal comes before any
        // request is answered.
        assertEquals("提现金额大于可提现金额", lastToast());
        // Only the amount is retyped; the pay password typed earlier stays in its field.
        type(out, R.id.et_money, "10");
        tap(out, R.id.btn_submit);
        waitFor("the withdrawal", out::isFinishing);
        synchronized (server.db) {
            JsonObject cash = server.db.table("old_brokerage_cash").get(server.db.table("old_brokerage_cash").size() - 1);
            // The fee is 2% of the amount: 10 × 0.02 = 0.20.
            assertEquals(10.0, cash.get("money").getAsDouble(), 0);
            assertEquals(0.2, cash.get("fee").getAsDouble(), 0);
        }
        // Resuming the commission screen makes it show the new figures: 15.00 − 10.00 = 5.00 left.
        resume(commission);
        waitFor("what is left", () -> text(commission, R.id.tv_yongjiye).equals("5.00"));
        assertEquals("10.00", text(commission, R.id.v_ss_right3));
    }
}
