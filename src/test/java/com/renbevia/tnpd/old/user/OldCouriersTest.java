/*
 * Covers binding couriers to a user whose record is marked type "1" with reviewerStatus 2. The
 * first test is refused for an unknown work number and binds by a lowercase one. It is then
 * refused for the same courier by phone, opens the courier's page and unbinds it, checking the
 * server record's "binds" array at each stage. The second test seeds eleven bind rows and checks
 * that the list loads ten, then the eleventh after scrolling to the end.
 */
package com.renbevia.tnpd.old.user;

import android.support.v4.app.FragmentActivity;

import com.dorlavik.mylib.listview.CustomListView;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewBindTuniaoActivity;
import com.renbevia.tnpd.ui.NewMyTuNiaoActivity;
import com.renbevia.tnpd.ui.TaDeZhuYeActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** A verified user binds own couriers by work number or phone, opens one, and unbinds it. */
public class OldCouriersTest extends OldUserTest {

    @Test
    public void bindAndUnbind() {
        JsonObject u = signInOld("13900023201", "abc123");
        synchronized (server.db) {
            // These are set on the server's own record for the user, so later requests see them.
            u.addProperty("type", "1");
            u.addProperty("reviewerStatus", 2);
        }
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_my_tuniao);
        NewMyTuNiaoActivity mine = next(menu, NewMyTuNiaoActivity.class);
        waitFor("the empty list", () -> rows(mine, R.id.tuniao_listview).isEmpty());

        tap(mine, R.id.btn_right);
        NewBindTuniaoActivity bind = next(mine, NewBindTuniaoActivity.class);
        // No courier has work number 9009, so the bind is refused.
        type(bind, R.id.et_tnid, "TN9009");
        tap(bind, R.id.btn_bind);
        waitFor("the refusal", () -> "未找到该途鸟".equals(lastToast()));
        // The lowercase form still binds courier 9002.
        type(bind, R.id.et_tnid, "tn9002");
        tap(bind, R.id.btn_bind);
        waitFor("the courier bound", bind::isFinishing);
        assertEquals("绑定成功", lastToast());

        NewBindTuniaoActivity again = start(NewBindTuniaoActivity.class);
        // This phone belongs to the courier already bound, so the second bind is refused.
        type(again, R.id.et_tnid, "13900009002");
        tap(again, R.id.btn_bind);
        waitFor("the refusal", () -> "已绑定该途鸟".equals(lastToast()));
        synchronized (server.db) {
            // Two attempts at the same courier leave its id in the array only once.
            assertEquals("[\"9002\"]", u.get("binds").toString());
        }

        resume(mine);
        waitFor("the bound courier", () -> rows(mine, R.id.tuniao_listview).size() == 1);
        // The row's date is today's because the bind was just made; the format uses the default
        // locale.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("姓名：王师傅\t    工号：TN9002|手机:13900009002|时间：" + day + "|解除绑定",
                rows(mine, R.id.tuniao_listview).get(0));

        // Clicking the row starts the courier's page, passing the courier id "9002" as the "id"
        // extra.
        rowView(mine, R.id.tuniao_listview, 0, 0).performClick();
        android.content.Intent courier = started(mine);
        assertEquals(TaDeZhuYeActivity.class.getName(), courier.getComponent().getClassName());
        assertEquals("9002", courier.getStringExtra("id"));

        // The row's delete button unbinds the courier, which empties both the list and the server
        // array.
        rowView(mine, R.id.tuniao_listview, 0, R.id.btn_del).performClick();
        waitFor("the courier unbound", () -> rows(mine, R.id.tuniao_listview).isEmpty());
        synchronized (server.db) {
            assertEquals("[]", u.get("binds").toString());
        }
    }

    /** Eleven bound couriers come in two pages: scrolling to the end adds the eleventh. */
    @Test
    public void theSecondPageOfCouriers() {
        JsonObject u = signInOld("13900023202", "abc123");
        synchronized (server.db) {
            // Eleven rows for the same courier, with times in seconds; one more than the first
            // page shows.
            for (int i = 1; i <= 11; i++) {
                JsonObject b = new JsonObject();
                b.addProperty("id", i);
                b.add("uid", u.get("uid"));
                b.addProperty("courier", "9002");
                b.addProperty("time", System.currentTimeMillis() / 1000);
                server.db.table("old_binds").add(b);
            }
        }
        NewMyTuNiaoActivity mine = start(NewMyTuNiaoActivity.class);
        CustomListView list = mine.findViewById(R.id.tuniao_listview);
        waitFor("the first page", () -> couriers(list) == 10);
        scrollToEnd(list);
        waitFor("the second page", () -> couriers(list) > 10);
        assertEquals(11, couriers(list));
    }

    /**
     * Counts only courier rows by subtracting the list's header and footer views; for example, 12
     * items with one header and one footer give 10.
     */
    private static int couriers(CustomListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
