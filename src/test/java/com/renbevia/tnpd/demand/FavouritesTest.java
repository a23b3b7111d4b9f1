/*
 * Covers demands sent to a user's collected drivers or line companies. Each test opens a module's
 * collect page, searches on the query screen and taps the collect icon in result rows. It reads
 * the records back from the server's collection tables, then ticks entries and calls, which opens
 * the collect screen with the picked accounts in its intent. That screen's form is filled with the
 * helpers shared by the other demand tests, and the stored order is checked against the picked
 * accounts. A third test covers calling with nobody picked and inviting an unknown number by SMS.
 */
package com.renbevia.tnpd.demand;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.CollectActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.QueryCompanyActivity;
import com.renbevia.tnpd.activity.view.QueryDriverActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite drivers and line companies are found and collected, and a demand goes to the ones picked. */
public class FavouritesTest extends DemandAppTest {

    @Test
    public void collectedDriversGetTheDemand() {
        String phone = "13600001231";
        MainActivity main = home(phone);
        // Orders from this module's page are stored under module 10005 and service 1000501, as
        // checked at the end.
        View page = service(main, "城配专车", "收藏司机").getView();
        ListView collected = page.findViewById(R.id.lv_collect);
        // A new user's page starts with the empty layout shown.
        waitFor("no favourites yet", () -> page.findViewById(R.id.lay_empty).getVisibility() == View.VISIBLE);

        // Find box vans and collect the first two.
        page.findViewById(R.id.tv_collect).performClick();
        QueryDriverActivity query = opened(main, QueryDriverActivity.class);
        type(query, R.id.et_search, "厢式");
        pass(1000);
        ListView found = query.findViewById(R.id.lv_query);
        // The search for box vans returns exactly three drivers from the test server, and the
        // first two are collected.
        waitFor("drivers found", () -> found.getAdapter().getCount() == 3);
        rowChild(found, 0, R.id.iv_collect);
        waitFor("collected", () -> "收藏成功".equals(lastToast()));
        rowChild(found, 1, R.id.iv_collect);
        waitFor("both collected", () -> collectedOf(phone, "collectedDrivers").size() == 2);
        // Pressing back leaves the query screen, and back() hands its result to the page, whose
        // list then shows the two collected drivers.
        query.onBackPressed();
        back(main, query);

        waitFor("the collected drivers", () -> collected.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_content).getVisibility());
        // Select-all ticks both drivers; the call button is found with own() because list rows
        // hold views with the same id.
        page.findViewById(R.id.cb_all).performClick();
        own(page, R.id.btn_call).performClick();
        CollectActivity collect = opened(main, CollectActivity.class);
        List<String> picked = collect.getIntent().getStringArrayListExtra("drivers");
        // The picked accounts go in the intent's drivers extra in the same order as the server's
        // collection table.
        assertEquals(collectedOf(phone, "collectedDrivers"), picked);

        // The collect screen hosts the publish form too, found through its own fragment manager.
        View form = form(collect.getSupportFragmentManager()).getView();
        rowChild((ListView) form.findViewById(R.id.lv_address), 1, R.id.lay_address);
        address(collect, "西湖文化广场", "13912345678");
        form.findViewById(R.id.lay_time).performClick();
        Dialog d = dialog();
        // Only the day wheel is moved, one step down; the period wheel is left where it was.
        wheel(d.findViewById(R.id.wv1), 1);
        d.findViewById(R.id.btn_submit).performClick();
        // Goods, truck and demands are filled with the helper from SpecialDemandTest.
        SpecialDemandTest.goodsCarDemand(collect, form);
        form.findViewById(R.id.btn_call).performClick();
        waitFor("the demand", () -> orders(phone, 10005).size() == 1);
        assertEquals(10005, started(collect, OrderActivity.class).getIntExtra("moduleId", 0));

        JsonObject o = orders(phone, 10005).get(0);
        // The stored order's drivers array holds the same accounts, in the same order, as the
        // intent.
        assertEquals(picked, strings(o.getAsJsonArray("drivers")));
        assertEquals(1000501, o.get("serviceId").getAsInt());
    }

    @Test
    public void collectedCompaniesGetTheLineDemand() {
        String phone = "13600001232";
        MainActivity main = home(phone);
        View page = service(main, "零担专线", "收藏专线").getView();
        ListView collected = page.findViewById(R.id.lv_collect);

        // Companies with a line to or from Guangzhou; all three collected.
        page.findViewById(R.id.tv_collect).performClick();
        QueryCompanyActivity query = opened(main, QueryCompanyActivity.class);
        type(query, R.id.et_search, "广州");
        pass(1000);
        ListView found = query.findViewById(R.id.lv_query);
        // The search for Guangzhou returns three companies, and each row's collect icon is tapped.
        waitFor("companies found", () -> found.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) rowChild(found, i, R.id.iv_collect);
        waitFor("collected", () -> collectedOf(phone, "collectedEnterprises").size() == 3);
        query.onBackPressed();
        back(main, query);

        // One is removed again; the first of the others is picked.
        waitFor("the collected companies", () -> collected.getAdapter().getCount() == 3);
        // On the collected list the same icon removes the entry, leaving two companies both on
        // screen and on the server.
        rowChild(collected, 1, R.id.iv_collect);
        waitFor("removed", () -> collected.getAdapter().getCount() == 2);
        assertEquals(2, collectedOf(phone, "collectedEnterprises").size());
        // Ticking row 0 alone picks the first remaining company, which matches the first record
        // left on the server.
        rowChild(collected, 0, R.id.iv_check);
        own(page, R.id.btn_call).performClick();
        CollectActivity collect = opened(main, CollectActivity.class);
        String first = collectedOf(phone, "collectedEnterprises").get(0);
        // Line companies are passed under the same drivers extra that drivers use.
        assertEquals(Arrays.asList(first), collect.getIntent().getStringArrayListExtra("drivers"));

        View form = form(collect.getSupportFragmentManager()).getView();
        rowChild((ListView) form.findViewById(R.id.lv_address), 1, R.id.lay_address);
        address(collect, "杭州东站", "13912345670");
        LineDemandTest.goodsAndDemands(collect, form);
        form.findViewById(R.id.btn_call).performClick();
        waitFor("the demand", () -> orders(phone, 10006).size() == 1);
        assertEquals(10006, started(collect, OrderActivity.class).getIntExtra("moduleId", 0));
        // The server stores the picked companies in the order's enterprise array.
        assertEquals(Arrays.asList(first), strings(orders(phone, 10006).get(0).getAsJsonArray("enterprise")));
    }

    /** Calling with no driver picked; a search that finds no one offers to invite the number by SMS. */
    @Test
    public void noneFoundOrPicked() {
        String phone = "13600001233";
        MainActivity main = home(phone);
        View page = service(main, "城际整车", "收藏司机").getView();
        // With nothing ticked, calling shows a prompt and starts no screen.
        own(page, R.id.btn_call).performClick();
        assertEquals("请指定报价司机", lastToast());
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);

        page.findViewById(R.id.tv_collect).performClick();
        QueryDriverActivity query = opened(main, QueryDriverActivity.class);
        // A phone number that no driver has leaves the list empty and shows the empty layout with
        // the invite action.
        type(query, R.id.et_search, "13812345678");
        pass(1000);
        waitFor("no match", () -> query.findViewById(R.id.lay_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) query.findViewById(R.id.lv_query)).getAdapter().getCount());
        tap(query, R.id.tv_invite);
        waitFor("the SMS app", () -> shadowOf(query).peekNextStartedActivity() != null);
        // The invite is a send-to intent for the searched number, and its SMS body contains the
        // user's own phone.
        Intent sms = shadowOf(query).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13812345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(phone));
    }

    /**
     * Returns the accounts this phone has collected in the named server table, in table order,
     * read while holding the database's lock as orders() does.
     */
    private List<String> collectedOf(String phone, String table) {
        List<String> out = new ArrayList<>();
        synchronized (server.db) {
            for (JsonObject c : server.db.table(table)) {
                if (c.get("phone").getAsString().equals(phone)) out.add(c.get("account").getAsString());
            }
        }
        return out;
    }

    /**
     * Turns a JSON array of strings into a list so it can be compared with the intent's string
     * list.
     */
    private static List<String> strings(com.google.gson.JsonArray a) {
        List<String> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : a) out.add(e.getAsString());
        return out;
    }
}
