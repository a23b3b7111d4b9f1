/*
 * Drives the task list and gold screens against the fake server and checks both the views and the
 * user's server record. taskReward starts the bind-account task and writes a withdrawal account
 * straight into server.db. It then reopens the list to find the task done and claims the 10 gold.
 * goldExchange seeds 250 gold, exchanges it all for gift amount, then tries again with none left.
 * The icon helper tells task states apart by the drawable resource on each row's iv_next.
 */
package com.renbevia.tnpd.wallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.AccountActivity;
import com.renbevia.tnpd.activity.view.GoldActivity;
import com.renbevia.tnpd.activity.view.GoldExchangeActivity;
import com.renbevia.tnpd.activity.view.TaskActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tasks and their rewards, gold coins and their exchange for the gift amount. */
public class TaskGoldTest extends AppTest {

    /** A task started, done (an account bound since), and its reward claimed: the gold goes to the user. */
    @Test
    public void taskReward() {
        // signIn returns the user's record on the server, so the gold the reward adds is read back
        // from u.
        JsonObject u = signIn("13900016301", "123456");
        TaskActivity tasks = start(TaskActivity.class);
        ListView lv = tasks.findViewById(R.id.lv_task);
        waitFor("the tasks", () -> lv.getChildCount() == 3);
        View row = lv.getChildAt(1);
        assertEquals("绑定提现账户", text(row, R.id.tv_title));
        assertEquals("10", text(row, R.id.tv_money));
        // task_0 marks a task not yet started. The steps below move row 1 through task_1
        // (started), task_2 (done, claimable) and task_3 (claimed).
        assertEquals(R.drawable.task_0, icon(row));

        row.findViewById(R.id.iv_next).performClick();
        waitFor("the task started", () -> icon(lv.getChildAt(1)) == R.drawable.task_1);
        // The account row is written directly into withdrawAccounts, so the task counts as done
        // without going through the binding screens.
        synchronized (server.db) {
            JsonObject a = new JsonObject();
            a.addProperty("bankId", 9900);
            a.addProperty("phone", "13900016301");
            a.addProperty("kind", 2);
            a.addProperty("bank", "支付宝");
            a.addProperty("num", "task@example.com");
            a.addProperty("status", 2);
            a.addProperty("time", System.currentTimeMillis());
            server.db.table("withdrawAccounts").add(a);
        }

        // A fresh TaskActivity reloads the task states from the server.
        TaskActivity again = start(TaskActivity.class);
        ListView lv2 = again.findViewById(R.id.lv_task);
        waitFor("the tasks", () -> lv2.getChildCount() == 3);
        assertEquals(R.drawable.task_2, icon(lv2.getChildAt(1)));
        // Row 0 stays at task_0, since only the started task changes.
        assertEquals(R.drawable.task_0, icon(lv2.getChildAt(0)));
        lv2.getChildAt(1).findViewById(R.id.iv_next).performClick();
        waitFor("the reward", () -> icon(lv2.getChildAt(1)) == R.drawable.task_3);
        assertEquals("领取成功，获得10金币", lastToast());
        synchronized (server.db) {
            assertEquals(10, u.get("gold").getAsInt());
        }
    }

    /** The wallet's gold opens the gold page, then the exchange: all the gold becomes gift amount; with none left, nothing to exchange. */
    @Test
    public void goldExchange() {
        JsonObject u = signIn("13900016302", "123456");
        synchronized (server.db) {
            u.addProperty("gold", 250);
            u.addProperty("voucher", 1.0);
        }
        AccountActivity account = start(AccountActivity.class);
        waitFor("the account", () -> text(account, R.id.tv_gold).equals("250"));
        tap(account, R.id.lay_gold);
        GoldActivity gold = next(account, GoldActivity.class);
        assertEquals("250", text(gold, R.id.tv_gold));
        tap(gold, R.id.lay2);
        GoldExchangeActivity exchange = next(gold, GoldExchangeActivity.class);
        waitFor("the exchange page", () -> text(exchange, R.id.tv_money).equals("250金币"));
        // At 100 gold per yuan, 250 gold gives 2.50 yuan.
        assertEquals("2.50元", text(exchange, R.id.tv_exchange_money));
        assertEquals("100金币可以兑换1元赠送金额", text(exchange, R.id.tv_rate));
        tap(exchange, R.id.btn_commit);
        waitFor("the exchange", exchange::isFinishing);
        assertEquals("兑换成功，获得赠送金额2.50元", lastToast());
        synchronized (server.db) {
            assertEquals(0, u.get("gold").getAsInt());
            // The exchange spends all 250 gold and adds 2.5 to the 1.0 voucher, giving 3.5.
            assertEquals(3.5, u.get("voucher").getAsDouble(), 0);
        }

        // With the gold now at 0, a fresh page shows "0金币" and submitting is refused.
        GoldExchangeActivity none = start(GoldExchangeActivity.class);
        waitFor("the exchange page", () -> text(none, R.id.tv_money).equals("0金币"));
        tap(none, R.id.btn_commit);
        waitFor("the refusal", () -> "暂无可兑换的金币".equals(lastToast()));
    }

    /**
     * Robolectric's shadow reports the resource id the drawable was created from, which is
     * compared against R.drawable.task_0 to task_3.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_next)).getDrawable()).getCreatedFromResId();
    }

}
