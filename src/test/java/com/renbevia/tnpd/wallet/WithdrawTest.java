/*
 * Exercises withdrawal and withdrawal accounts end to end against the fake server. The user helper
 * signs a user in and seeds the balance, the identity (cardName and cardId set to ID) and the
 * trade password. addAccount seeds a bound account, and accounts and bills read back a user's
 * rows. Tests capture the intent a screen starts before moving to it, then later hand that intent
 * to answer so the earlier screen gets its result and reloads. Balances, account status (2 for the
 * default, 1 for the rest) and kind (4 for a company account) are read from server.db under its
 * lock.
 */
package com.renbevia.tnpd.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.AccountActivity;
import com.renbevia.tnpd.activity.view.AccountCashActivity;
import com.renbevia.tnpd.activity.view.AddCardActivity;
import com.renbevia.tnpd.activity.view.AddCardCompanyActivity;
import com.renbevia.tnpd.activity.view.CardListActivity;
import com.renbevia.tnpd.activity.view.PasswordActivity;
import com.renbevia.tnpd.activity.view.PersonalIdentifyActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawing, behind the trade password and the identity check, and the withdrawal accounts. */
public class WithdrawTest extends AppTest {

    /**
     * The identity number the verified user is seeded with. A withdrawal account is accepted only
     * with this same number, as manageAccounts shows.
     */
    private static final String ID = "440106199001011235";

    /** A verified user with a trade password and a balance binds a bank card and withdraws part of the balance. */
    @Test
    public void bindCardAndWithdraw() {
        // A verified user with trade password 654321 and a balance of 100.0.
        JsonObject u = user("13900016101", 100.0, true, "654321");
        AccountActivity account = start(AccountActivity.class);
        waitFor("the account", () -> text(account, R.id.tv_money).equals("100.0"));
        tap(account, R.id.tv_cash);
        // The intent is captured before next moves on, so answer can later return the withdrawal's
        // result to the account page.
        Intent cashIntent = shadowOf(account).peekNextStartedActivity();
        AccountCashActivity cash = next(account, AccountCashActivity.class);
        waitFor("the withdrawal page", () -> text(cash, R.id.tv_money).equals("100.0"));
        // With no account bound, the page shows tv_none_bank in place of a card.
        assertEquals(View.VISIBLE, cash.findViewById(R.id.tv_none_bank).getVisibility());

        tap(cash, R.id.tv_none_bank);
        Intent addIntent = shadowOf(cash).peekNextStartedActivity();
        AddCardActivity add = next(cash, AddCardActivity.class);
        // The type dialog's tv_bank option picks a bank card, shown as "银行卡".
        tap(add, R.id.tv_type);
        tapDialog(R.id.tv_bank);
        assertEquals("银行卡", text(add, R.id.tv_type));
        type(add, R.id.et_card_num, "6222020200112233445");
        type(add, R.id.et_bank_name, "工商银行");
        type(add, R.id.et_bank_branch, "天河支行");
        type(add, R.id.et_sfz, ID);
        type(add, R.id.et_real_name, "张三");
        tap(add, R.id.btn_commit);
        waitFor("the card added", add::isFinishing);
        JsonObject card = accounts("13900016101").get(0);
        assertEquals("工商银行", card.get("bank").getAsString());
        // The first account a user binds is stored with status 2, the status the default account
        // carries in manageAccounts.
        assertEquals(2, card.get("status").getAsInt());

        // Returning the add-card result makes the withdrawal page reload and show the new card.
        answer(add, cash, addIntent);
        waitFor("the card on the page", () -> cash.findViewById(R.id.lay_bank).getVisibility() == View.VISIBLE);
        assertEquals("工商银行", text(cash, R.id.tv_bank_name));

        // Withdrawing 30.5 of 100.0 leaves 69.5 on the server.
        type(cash, R.id.et_money, "30.5");
        type(cash, R.id.et_pwd, "654321");
        tap(cash, R.id.btn_cash);
        waitFor("the withdrawal", cash::isFinishing);
        synchronized (server.db) {
            assertEquals(69.5, u.get("balance").getAsDouble(), 0);
        }
        // The account page receives the withdrawal's result and reloads the balance.
        answer(cash, account, cashIntent);
        waitFor("the new balance", () -> text(account, R.id.tv_money).equals("69.5"));
    }

    /** Withdrawing: an empty amount, more than the balance, and a wrong trade password leave the balance as it was. */
    @Test
    public void withdrawMistakes() {
        JsonObject u = user("13900016102", 50.0, true, "654321");
        // Kind 3 with status 2 gives the page a default bank card to show.
        addAccount("13900016102", 3, "建设银行", "6217000011112222");
        AccountCashActivity cash = start(AccountCashActivity.class,
                new Intent().putExtra("mode", 1));
        waitFor("the card on the page", () -> text(cash, R.id.tv_bank_name).equals("建设银行"));

        // The two refusals below are asserted without waiting, because the page checks the amount
        // against the balance before any request.
        tap(cash, R.id.btn_cash);
        assertEquals("请输入提现金额", lastToast());
        // 50.01 is one cent over the 50.0 balance.
        type(cash, R.id.et_money, "50.01");
        type(cash, R.id.et_pwd, "654321");
        tap(cash, R.id.btn_cash);
        assertEquals("提现金额大于可提现金额", lastToast());
        type(cash, R.id.et_money, "20");
        // The trade password check is the one that needs the server, so this refusal is awaited
        // and the page must stay open.
        type(cash, R.id.et_pwd, "111111");
        tap(cash, R.id.btn_cash);
        waitFor("the refusal", () -> "交易密码错误".equals(lastToast()));
        assertFalse(cash.isFinishing());
        synchronized (server.db) {
            assertEquals(50.0, u.get("balance").getAsDouble(), 0);
            // No bills row is written for a refused withdrawal. bills is called inside this lock
            // because it takes none itself.
            assertTrue(bills("13900016102").isEmpty());
        }
    }

    /**
     * The wallet sends an unverified user to the identity check, and a verified one without a trade password to set
     * it; with it set, the wallet opens the withdrawal.
     */
    @Test
    public void gates() {
        // An unverified user without a trade password: the wallet's dialog leads to the identity
        // check.
        user("13900016103", 10.0, false, "");
        AccountActivity account = start(AccountActivity.class);
        waitFor("the account", () -> text(account, R.id.tv_money).equals("10.0"));
        tap(account, R.id.tv_cash);
        tapDialog(R.id.tv_ok);
        next(account, PersonalIdentifyActivity.class);

        JsonObject u = user("13900016104", 10.0, true, "");
        // Stores the second user as the login phone before the wallet starts again, so that user's
        // account loads.
        LocalParameter.getInstance().putLoginPhone("13900016104").commit();
        AccountActivity verified = start(AccountActivity.class);
        waitFor("the account", () -> text(verified, R.id.tv_money).equals("10.0"));
        tap(verified, R.id.tv_cash);
        tapDialog(R.id.tv_ok);
        Intent passwordIntent = shadowOf(verified).peekNextStartedActivity();
        // Type 5 opens PasswordActivity to set the trade password.
        assertEquals(5, passwordIntent.getIntExtra("type", 0));
        PasswordActivity password = next(verified, PasswordActivity.class);
        tap(password, R.id.btn_get_code);
        // The fake server keeps each SMS code it sends, keyed by phone, so the test can type it.
        waitFor("the SMS", () -> server.db.smsCodes.containsKey("13900016104"));
        type(password, R.id.et_code, server.db.smsCodes.get("13900016104"));
        type(password, R.id.et_new_password, "246810");
        tap(password, R.id.btn_submit);
        waitFor("the trade password set", password::isFinishing);
        // The new trade password lands on the user's record as payPassword.
        assertEquals("246810", u.get("payPassword").getAsString());
        answer(password, verified, passwordIntent);
        // Waits until the gate dialog has closed before the wallet is tapped again.
        waitFor("the account again", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(verified, R.id.tv_cash);
        // With the password set, the wallet opens the withdrawal with mode 1.
        assertEquals(1, next(verified, AccountCashActivity.class).getIntent().getIntExtra("mode", 0));
    }

    /**
     * The accounts list: an Alipay account added beside a bank card, made the default, the card deleted; the
     * withdrawal page then shows the new default. An ID that fails its check and a holder who isn't the verified
     * person are refused.
     */
    @Test
    public void manageAccounts() {
        user("13900016105", 10.0, true, "654321");
        // One bound bank card, so the list first holds a single row.
        addAccount("13900016105", 3, "建设银行", "6217000033334444");
        AccountCashActivity cash = start(AccountCashActivity.class, new Intent().putExtra("mode", 1));
        waitFor("the card on the page", () -> text(cash, R.id.tv_bank_name).equals("建设银行"));
        tap(cash, R.id.lay_bank);
        Intent listIntent = shadowOf(cash).peekNextStartedActivity();
        CardListActivity list = next(cash, CardListActivity.class);
        ListView lv = list.findViewById(R.id.lv_card);
        waitFor("the list", () -> lv.getChildCount() == 1);

        tap(list, R.id.btn_commit);
        Intent addIntent = shadowOf(list).peekNextStartedActivity();
        AddCardActivity add = next(list, AddCardActivity.class);
        tap(add, R.id.tv_type);
        // Choosing Alipay hides the bank name and branch fields.
        tapDialog(R.id.tv_zfb);
        assertEquals(View.GONE, add.findViewById(R.id.lay_bank).getVisibility());
        type(add, R.id.et_card_num, "zhangsan@example.com");
        type(add, R.id.et_real_name, "张三");
        // This number fails the ID check and is refused at once on the page.
        type(add, R.id.et_sfz, "440106199001011234");
        tap(add, R.id.btn_commit);
        assertEquals("请填写您的有效身份证", lastToast());
        // A number that passes the check but isn't the verified user's gets past the page and is
        // refused by the server.
        type(add, R.id.et_sfz, "440106198512124560");
        tap(add, R.id.btn_commit);
        waitFor("the refusal", () -> "提现账户须为实名认证本人的账户".equals(lastToast()));
        // Only ID, the verified user's own number, is accepted.
        type(add, R.id.et_sfz, ID);
        tap(add, R.id.btn_commit);
        waitFor("the account added", add::isFinishing);
        answer(add, list, addIntent);
        waitFor("two accounts", () -> lv.getChildCount() == 2);

        // Row 1's iv makes the Alipay account the default: it gets status 2 and the card drops to
        // 1.
        lv.getChildAt(1).findViewById(R.id.iv).performClick();
        waitFor("the new default", () -> "已设为默认提现账户".equals(lastToast()));
        assertEquals(2, accounts("13900016105").get(1).get("status").getAsInt());
        assertEquals(1, accounts("13900016105").get(0).get("status").getAsInt());
        // Lets 100 ms pass after the default change before row 1 is tapped again.
        pass(100);
        // Row 1 now holds the card, as the remaining account being "支付宝" confirms.
        lv.getChildAt(1).findViewById(R.id.tv_del).performClick();
        waitFor("the card deleted", () -> accounts("13900016105").size() == 1);
        assertEquals("支付宝", accounts("13900016105").get(0).get("bank").getAsString());

        // The list is finished by hand and its result returned, so the withdrawal page reloads its
        // default account.
        list.finish();
        answer(list, cash, listIntent);
        waitFor("the new default on the page", () -> text(cash, R.id.tv_bank_name).equals("支付宝"));
        assertEquals("zhangsan@example.com", text(cash, R.id.tv_bank));
    }

    /** A verified company binds its company account (an empty field is asked for first). */
    @Test
    public void companyAccount() {
        // Not verified as a person but given a company fullName, so tapping for a new account
        // leads to AddCardCompanyActivity.
        JsonObject u = user("13900016106", 10.0, false, "654321");
        synchronized (server.db) {
            u.addProperty("fullName", "广州途鸟物流有限公司");
        }
        AccountActivity account = start(AccountActivity.class);
        waitFor("the account", () -> text(account, R.id.tv_money).equals("10.0"));
        tap(account, R.id.tv_cash);
        AccountCashActivity cash = next(account, AccountCashActivity.class);
        waitFor("the withdrawal page", () -> text(cash, R.id.tv_money).equals("10.0"));
        tap(cash, R.id.tv_none_bank);
        AddCardCompanyActivity add = next(cash, AddCardCompanyActivity.class);
        type(add, R.id.et_real_name, "广州途鸟物流有限公司");
        tap(add, R.id.btn_commit);
        // With only the name typed, the page asks for the bank first.
        assertEquals("请填写开户银行", lastToast());
        type(add, R.id.et_bank_name, "招商银行");
        type(add, R.id.et_bank_branch, "体育西支行");
        type(add, R.id.et_card_num, "120900012310801");
        tap(add, R.id.btn_commit);
        waitFor("the account added", add::isFinishing);
        JsonObject a = accounts("13900016106").get(0);
        // Kind 4 marks the company account.
        assertEquals(4, a.get("kind").getAsInt());
        assertEquals("招商银行", a.get("bank").getAsString());
    }

    /**
     * Signs the user in and seeds the record. cardName and cardId are set only when verified, and
     * payPassword only when tradePassword is non-empty.
     */
    private JsonObject user(String phone, double balance, boolean verified, String tradePassword) {
        JsonObject u = signIn(phone, "123456");
        synchronized (server.db) {
            u.addProperty("balance", balance);
            if (verified) {
                u.addProperty("cardName", "张三");
                u.addProperty("cardId", ID);
            }
            if (!tradePassword.isEmpty()) u.addProperty("payPassword", tradePassword);
        }
        return u;
    }

    /** A withdrawal account the user bound before (kept by the server as the add-account request keeps it). */
    private void addAccount(String phone, int kind, String bank, String num) {
        synchronized (server.db) {
            JsonObject a = new JsonObject();
            // Ids are 9000 plus the table's size, so rows appended one after another get different
            // ids while none is removed.
            a.addProperty("bankId", 9000 + server.db.table("withdrawAccounts").size());
            a.addProperty("phone", phone);
            a.addProperty("kind", kind);
            a.addProperty("bank", bank);
            a.addProperty("sub", "");
            a.addProperty("num", num);
            a.addProperty("name", "张三");
            // Holder name and ID match the verified user that user() seeds, and status 2 makes
            // this the default account.
            a.addProperty("card", ID);
            a.addProperty("status", 2);
            a.addProperty("time", 0L);
            server.db.table("withdrawAccounts").add(a);
        }
    }

    /**
     * Collects the user's withdrawal accounts under the lock, in table order, so index 0 is the
     * first bound.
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

    /**
     * Collects the user's bills rows in table order; it takes no lock itself.
     */
    private List<JsonObject> bills(String phone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : server.db.table("bills")) {
            if (b.get("phone").getAsString().equals(phone)) list.add(b);
        }
        return list;
    }

}
