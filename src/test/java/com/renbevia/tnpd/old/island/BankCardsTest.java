/*
 * Exercises the withdrawal-account list and the card-add form against the server's
 * "withdrawAccounts" table. The first test seeds one account, adds a bank card through the
 * SMS-code flow and makes it the default. It then deletes the seeded account through its row's
 * swipe menu, reloading the list by pausing and resuming the activity controller. The second test
 * seeds a card of a bank outside the form's list and checks how its row reads. Every seed and
 * table read happens under the server.db lock.
 */
package com.renbevia.tnpd.old.island;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.CardAddActivity;
import com.renbevia.tnpd.ui.NewCardShowActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The withdrawal accounts: adding a bank card with the SMS code, choosing the default, deleting one. */
public class BankCardsTest extends IslandTest {

    /**
     * Builds a fresh row view from the adapter and joins the bank-name text and the tail-number
     * text with a space. For a bank the list can't name, the first part is empty, giving "
     * 尾号5678".
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_yh)).getText() + " " + ((TextView) row.findViewById(R.id.tv_wh)).getText();
    }

    private List<JsonObject> accounts() {
        return server.db.table("withdrawAccounts");
    }

    @Test
    public void addACardChooseTheDefaultDeleteOne() {
        String phone = "13924000901";
        user(phone, 0);
        synchronized (server.db) {
            JsonObject a = new JsonObject();
            a.addProperty("bankId", 90001);
            a.addProperty("phone", phone);
            // The seeded row has status 2, the value the later check expects only on the default
            // account.
            a.addProperty("kind", 2);
            a.addProperty("bank", "支付宝");
            a.addProperty("sub", "");
            a.addProperty("num", "zhang@example.com");
            a.addProperty("name", "张三");
            a.addProperty("card", "44010619900101123X");
            a.addProperty("status", 2);
            a.addProperty("time", System.currentTimeMillis());
            accounts().add(a);
        }
        // The controller is kept so the list can be paused and resumed later to reload it.
        ActivityController<NewCardShowActivity> c = Robolectric.buildActivity(NewCardShowActivity.class).setup();
        NewCardShowActivity cards = c.get();
        settle();
        ListView list = (ListView) cards.findViewById(R.id.card_listview);
        assertEquals(1, list.getAdapter().getCount());

        tap(cards, R.id.add_card);
        CardAddActivity add = next(cards, CardAddActivity.class);
        // Submitting before a code has been requested is refused first, even though every field is
        // empty.
        tap(add, R.id.btn_add);
        assertEquals("请先点击获取验证码", lastToast());
        // Choosing a listed bank in the dialog reveals the branch field (lay_khh), which is then
        // required.
        tap(add, R.id.et_bank_name);
        pickInDialog("招商银行");
        assertEquals(View.VISIBLE, add.findViewById(R.id.lay_khh).getVisibility());
        type(add, R.id.et_phone, phone);
        tap(add, R.id.btn_get_code);
        waitFor("the code", () -> "获取验证码成功".equals(lastToast()));
        type(add, R.id.et_real_name, "张三");
        type(add, R.id.et_card_num, "6225880212345678");
        type(add, R.id.et_sfz, "44010619900101123X");
        synchronized (server.db) {
            // The code is read from the server's smsCodes map for this phone, so it matches
            // whatever the server sent.
            type(add, R.id.et_code, server.db.smsCodes.get(phone));
        }
        tap(add, R.id.btn_add);
        // With a valid code but no branch, the form still refuses, and it names the branch.
        assertEquals("请输入开户行", lastToast());
        type(add, R.id.et_khh, "天河支行");
        tap(add, R.id.btn_add);
        waitFor("the card", add::isFinishing);
        assertEquals(99, shadowOf(add).getResultCode());

        // The new card appears as row 1 only after this pause and resume of the list screen.
        c.pause().resume();
        settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("招商银行 尾号5678", rowText(list, 1));
        // Tapping a row makes it the default. Afterwards the new card has status 2 and every other
        // account of this phone has status 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor("the default", () -> "设置默认提现账户成功".equals(lastToast()));
        synchronized (server.db) {
            for (JsonObject a : accounts()) {
                if (a.get("phone").getAsString().equals(phone)) {
                    assertEquals(a.get("num").getAsString().equals("6225880212345678") ? 2 : 1, a.get("status").getAsInt());
                }
            }
        }

        // Swiping the Alipay row open (its menu sits after the row's own view) and tapping its delete button.
        settle();
        // The row order is not assumed after the default change, so the seeded account's position
        // is found by its account number.
        int alipay = rowText(list, 0).contains("zhang@example.com") ? 0 : 1;
        ViewGroup row = (ViewGroup) list.getAdapter().getView(alipay, null, list);
        ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0).performClick();
        waitFor("the delete", () -> "删除成功".equals(lastToast()));
        settle();
        // One row remains, and no account of any phone still has the seeded number.
        assertEquals(1, list.getAdapter().getCount());
        synchronized (server.db) {
            for (JsonObject a : accounts()) assertFalse(a.get("num").getAsString().equals("zhang@example.com"));
        }
    }

    /** A bank card whose bank is none of the listed banks (as the newer wallet form adds one) shows without a name. */
    @Test
    public void aCardOfAnUnlistedBank() {
        String phone = "13924000902";
        user(phone, 0);
        synchronized (server.db) {
            JsonObject a = new JsonObject();
            a.addProperty("bankId", 90002);
            a.addProperty("phone", phone);
            a.addProperty("kind", 3);
            a.addProperty("bank", "宁波银行");
            a.addProperty("sub", "");
            a.addProperty("num", "6228480012345678");
            a.addProperty("name", "张三");
            a.addProperty("card", "44010619900101123X");
            a.addProperty("status", 2);
            a.addProperty("time", System.currentTimeMillis());
            accounts().add(a);
        }
        NewCardShowActivity cards = start(NewCardShowActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.card_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The leading space is the empty bank name followed by rowText's separator.
        assertEquals(" 尾号5678", rowText(list, 0));
    }
}
