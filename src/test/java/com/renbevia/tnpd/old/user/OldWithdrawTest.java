/*
 * Tests withdrawals from the wallet, with account rows and passwords kept in the server's
 * withdrawAccounts table and on the user's row. In the first test, the screens chain wallet,
 * withdrawal, account list and account form. Each screen is brought back with resume so it reloads
 * what the one above it changed. The withdrawal screen finally answers the wallet with the intent
 * saved by started(). The second test seeds two accounts with account() and triggers the server's
 * refusals. It then moves the default by tapping a row in the account list, and checks that the
 * status values swap.
 */
package com.renbevia.tnpd.old.user;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.CardAddActivity;
import com.renbevia.tnpd.ui.MyAccountActivity;
import com.renbevia.tnpd.ui.NewAccountOutActivity;
import com.renbevia.tnpd.ui.NewCardShowActivity;
import com.renbevia.tnpd.ui.UserPayPwdActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Withdrawing the balance to an account added on the way, behind the trade password. */
public class OldWithdrawTest extends OldUserTest {

    /**
     * From the wallet: add a bank card (with the code sent to the phone), set the trade password, try more than
     * the balance, then withdraw part of it; the wallet shows what is left.
     */
    @Test
    public void withdrawToNewCard() {
        JsonObject u = signInOld("13900022101", "abc123");
        synchronized (server.db) {
            u.addProperty("balance", 100.0);
        }
        MyAccountActivity wallet = start(MyAccountActivity.class);
        waitFor("the balance", () -> text(wallet, R.id.tv_yu_e).equals("100.00"));
        tap(wallet, R.id.iv_tx);
        // The intent is read before next() takes it, and is kept so the wallet can be answered
        // with it at the end.
        Intent outIntent = started(wallet);
        NewAccountOutActivity out = next(wallet, NewAccountOutActivity.class);
        waitFor("what can be withdrawn", () -> text(out, R.id.tv_money).equals("100.00"));
        // With no account yet, the account line offers to add one.
        assertEquals("添加提现账户", text(out, R.id.tv_card));

        tap(out, R.id.lay_card);
        NewCardShowActivity cards = next(out, NewCardShowActivity.class);
        tap(cards, R.id.add_card);
        CardAddActivity add = next(cards, CardAddActivity.class);
        tap(add, R.id.et_bank_name);
        // The second entry of the bank dialog fills et_bank_name.
        dialogPick(1);
        assertEquals("中国工商银行", text(add, R.id.et_bank_name));
        type(add, R.id.et_real_name, "张三");
        type(add, R.id.et_card_num, "6222020200112233445");
        type(add, R.id.et_khh, "天河支行");
        type(add, R.id.et_sfz, "440106199001011235");
        type(add, R.id.et_phone, "13900022101");
        tap(add, R.id.btn_get_code);
        // sms() waits until the server has sent a code to this phone, then types that code.
        type(add, R.id.et_code, sms("13900022101"));
        tap(add, R.id.btn_add);
        waitFor("the card added", add::isFinishing);
        JsonObject card = accounts("13900022101").get(0);
        assertEquals("中国工商银行", card.get("bank").getAsString());
        assertEquals("天河支行", card.get("sub").getAsString());
        // The new card is stored with status 2, the status the second test shows is used for the
        // default account.
        assertEquals(2, card.get("status").getAsInt());

        // The list reloads only when its screen resumes.
        resume(cards);
        waitFor("the card listed", () -> rows(cards, R.id.card_listview).size() == 1);
        String row = rows(cards, R.id.card_listview).get(0);
        // The row shows the bank and the last four digits of the card number, 6222…3445 giving
        // "3445".
        assertTrue(row, row.contains("中国工商银行|尾号3445"));
        cards.finish();
        resume(out);
        // Back on the withdrawal screen, the new card is the one chosen.
        waitFor("the card chosen", () -> text(out, R.id.tv_card).equals("银行卡 尾号3445"));

        tap(out, R.id.tv_set_pwd);
        UserPayPwdActivity pwd = next(out, UserPayPwdActivity.class);
        type(pwd, R.id.et_new_pass, "pay123");
        type(pwd, R.id.et_new_repass, "pay123");
        tap(pwd, R.id.btn_submit);
        waitFor("the trade password set", pwd::isFinishing);
        // The withdrawal screen resumes so it knows that the trade password is now set.
        resume(out);

        type(out, R.id.et_money, "150");
        type(out, R.id.et_pay_pwd, "pay123");
        tap(out, R.id.btn_submit);
        // 150 is more than the 100 that can be withdrawn, so the form refuses at once without
        // calling the server.
        assertEquals("提现金额大于可提现金额", lastToast());
        type(out, R.id.et_money, "30.5");
        tap(out, R.id.btn_submit);
        waitFor("the withdrawal", out::isFinishing);
        synchronized (server.db) {
            // 100 − 30.5 = 69.5 is left, and the password set through the screen is the stored
            // one.
            assertEquals(69.5, u.get("balance").getAsDouble(), 0);
            assertEquals("pay123", u.get("payPassword").getAsString());
        }
        // Returning the result to the wallet makes it load the new balance.
        answer(out, wallet, outIntent);
        waitFor("the balance left", () -> text(wallet, R.id.tv_yu_e).equals("69.50"));
    }

    /**
     * The server's refusals: no trade password yet, a wrong one; choosing another account as the default in the
     * account list.
     */
    @Test
    public void refusalsAndDefaultAccount() {
        JsonObject u = signInOld("13900022102", "abc123");
        synchronized (server.db) {
            u.addProperty("balance", 50.0);
            // Status 2 marks this first account as the default, which the withdrawal screen shows
            // first.
            account(u, 1, "支付宝", "alipay@example.com", 2);
            account(u, 2, "招商银行", "6225880011223344", 1);
        }
        NewAccountOutActivity out = start(NewAccountOutActivity.class);
        waitFor("the default account", () -> text(out, R.id.tv_card).equals("支付宝 alipay@example.com"));
        type(out, R.id.et_money, "10");
        type(out, R.id.et_pay_pwd, "pay123");
        tap(out, R.id.btn_submit);
        // With no trade password stored on the user, the server refuses the withdrawal.
        waitFor("the refusal", () -> "请先设置交易密码".equals(lastToast()));
        synchronized (server.db) {
            // Set directly on the server, so the typed pay123 is now wrong.
            u.addProperty("payPassword", "pay456");
        }
        tap(out, R.id.btn_submit);
        waitFor("the refusal", () -> "交易密码错误".equals(lastToast()));
        assertFalse(out.isFinishing());

        tap(out, R.id.lay_card);
        NewCardShowActivity cards = next(out, NewCardShowActivity.class);
        waitFor("the accounts", () -> rows(cards, R.id.card_listview).size() == 2);
        android.widget.ListView list = cards.findViewById(R.id.card_listview);
        // Tapping the second row (position 1) makes that account the default.
        list.performItemClick(rowView(cards, R.id.card_listview, 1, 0), 1, 1);
        waitFor("the new default", () -> "设置默认提现账户成功".equals(lastToast()));
        assertEquals(2, accounts("13900022102").get(1).get("status").getAsInt());
        // The two statuses swap: the tapped account is now 2, and the old default drops to 1.
        assertEquals(1, accounts("13900022102").get(0).get("status").getAsInt());
        cards.finish();
        resume(out);
        waitFor("the card chosen", () -> text(out, R.id.tv_card).equals("银行卡 尾号3344"));
        synchronized (server.db) {
            // Neither refused withdrawal touched the balance.
            assertEquals(50.0, u.get("balance").getAsDouble(), 0);
        }
    }

    /** A withdrawal account the server holds (as the newer screens or the account form leave it). */
    private void account(JsonObject u, int id, String bank, String num, int status) {
        JsonObject a = new JsonObject();
        // The id mixes the account number with the user's uid; for example uid 7 and id 2 give
        // 9000 + 2 + 70 = 9072. uid must read as an int.
        a.addProperty("bankId", 9000 + id + u.get("uid").getAsInt() * 10);
        a.addProperty("phone", u.get("phone").getAsString());
        // kind is 2 for the bank name used for the first account, and 3 for any other bank.
        a.addProperty("kind", "支付宝".equals(bank) ? 2 : 3);
        a.addProperty("bank", bank);
        a.addProperty("sub", "");
        a.addProperty("num", num);
        a.addProperty("name", "张三");
        a.addProperty("card", "440106199001011235");
        // 2 marks the default account and 1 a non-default one, as the checks after the tap show.
        a.addProperty("status", status);
        a.addProperty("time", System.currentTimeMillis());
        server.db.table("withdrawAccounts").add(a);
    }

    /**
     * The user's accounts, in table order, so get(0) is the first one added; the list is empty if
     * none match.
     */
    private List<JsonObject> accounts(String phone) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (server.db) {
            for (JsonObject a : server.db.table("withdrawAccounts")) {
                if (a.get("phone").getAsString().equals(phone)) list.add(a);
            }
        }
        return list;
    }
}
