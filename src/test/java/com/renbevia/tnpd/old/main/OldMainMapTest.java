/*
 * Checks the main map against server data. It covers the city's service tabs and sub-tabs, the
 * pricing of the chosen sub-tab, and the courier markers in the phone-sized view. It also checks
 * the location written back to the user record, the user's own open carpool requests, and the side
 * menu. Helpers turn adapter views and markers into string lists, so a whole row of tabs or
 * couriers compares in one assertEquals. Tests either pass through the splash or store a fix and
 * open the map, then poll with waitFor because answers arrive asynchronously.
 */
package com.renbevia.tnpd.old.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.ShunFeiCheSuccessActivity;
import com.renbevia.tnpd.ui.SplashActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main map: the city's service tabs, couriers near the fix, the location report, own requests, the menu.
 * On a phone-sized screen, since only the couriers in the map's view count.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldMainMapTest extends OldAppTest {

    /**
     * Builds each cell through the adapter instead of reading visible children, so cells off
     * screen count too; every cell must hold an R.id.item_text TextView.
     */
    private static List<String> names(AdapterView<ListAdapter> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = list.getAdapter().getView(i, null, list);
            names.add(((TextView) cell.findViewById(R.id.item_text)).getText().toString());
        }
        return names;
    }

    /**
     * The cast is unchecked: the id must name an AdapterView whose adapter is a ListAdapter, or a
     * ClassCastException comes later at use.
     */
    @SuppressWarnings("unchecked")
    private static AdapterView<ListAdapter> list(PaidanMainActivity map, int id) {
        return (AdapterView<ListAdapter>) map.findViewById(id);
    }

    private static void tapItem(AdapterView<ListAdapter> list, int position) {
        // The position doubles as the item id; the always-true waitFor only lets posted work run
        // before the caller reads the result.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("idle", () -> true);
    }

    /** The couriers on the map, as "name@lat,lng". */
    private static List<String> couriers(PaidanMainActivity map) {
        List<String> shown = new ArrayList<>();
        // Markers without a title are skipped, so only titled courier markers are listed.
        for (Marker m : map.mapView.getMap().getMapScreenMarkers()) {
            if (m.getTitle() != null) {
                shown.add(m.getTitle().replace("配送员名：", "") + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
            }
        }
        // Sorting makes the result independent of the order in which markers were added.
        java.util.Collections.sort(shown);
        return shown;
    }

    @Test
    public void tabsCouriersLocationAndMenuFromTheStart() {
        JsonObject user = signInOld("13740000001", "abc123");
        SplashActivity splash = start(SplashActivity.class);
        // A second passes so the splash's timed step can open the map before next() looks for it.
        pass(1000);
        PaidanMainActivity map = next(splash, PaidanMainActivity.class);
        waitFor("pricing", () -> map.citypricedata != null);
        // Time passes again so delayed work can run before the courier markers are polled.
        pass(1000);
        waitFor("couriers", () -> couriers(map).size() == 2);

        assertEquals("[同城配送, 货运, 顺风车, 专线]", names(list(map, R.id.gallery_tab)).toString());
        assertEquals("[小件, 代购, 急件, 更多]", names(list(map, R.id.gallery_tab_child)).toString());
        assertEquals("101", map.citypricedata.getString("car_id"));
        assertEquals("[李师傅@23.129,113.331, 王师傅@23.1302,113.3421]", couriers(map).toString());
        ListView addresses = map.findViewById(R.id.listview_addres);
        assertEquals("天河城 天河路天河路208号", ((TextView) addresses.getAdapter().getView(0, null, addresses)
                .findViewById(R.id.tv_addres)).getText().toString());
        synchronized (server.db) {
            JsonObject loc = user.getAsJsonObject("location");
            // Doubles compare within 1e-6; the reported location is the fix's, the same
            // coordinates OldStartTest reads from LocalParameter.
            assertEquals(23.13559, loc.get("lat").getAsDouble(), 1e-6);
            assertEquals(113.335367, loc.get("lng").getAsDouble(), 1e-6);
            assertEquals("440106", loc.get("city_code").getAsString());
            assertEquals(LocalParameter.getInstance().getString("channelId", ""), user.get("device_code").getAsString());
        }

        // On this screen btn_back opens the menu; after 300 ms its header shows the phone as both
        // name and label.
        tap(map, R.id.btn_back);
        pass(300);
        assertEquals("13740000001", text(map, R.id.tv_name));
        assertEquals("13740000001", text(map, R.id.tv_label));
        assertEquals("个人", text(map, R.id.tv_level));
    }

    @Test
    public void addedSubTabPricesAndFindsItsCouriers() {
        JsonObject user = signInOld("13740000002", "abc123");
        storeFix();
        PaidanMainActivity map = openMap();
        AdapterView<ListAdapter> child = list(map, R.id.gallery_tab_child);
        // Position 3 is the last of the four sub-tabs; instead of pricing, it opens a popup titled
        // with the current tab.
        tapItem(child, 3);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("同城配送", ((TextView) popup.getContentView().findViewById(R.id.menu_text_title)).getText().toString());
        GridView more = popup.getContentView().findViewById(R.id.gridview_menu);
        assertEquals("货的", ((TextView) more.getAdapter().getView(0, null, more).findViewById(R.id.item_text)).getText().toString());
        // The old pricing object is kept to compare by identity, so the reload is proven even if
        // the new values matched.
        Object pricing = map.citypricedata;
        more.performItemClick(null, 0, 0);
        // the tabs load again, and the chosen sub-tab's pricing with them
        waitFor("the new sub-tab", () -> child.getAdapter().getCount() == 5 && map.citypricedata != pricing);
        assertTrue(!popup.isShowing());
        assertEquals("[小件, 代购, 急件, 货的, 更多]", names(child).toString());
        synchronized (server.db) {
            // The server stores the chosen sub-tab ids per tab; tab "1" now lists 104 after 101,
            // 102 and 103.
            assertEquals("101,102,103,104", user.getAsJsonObject("menus").get("1").getAsString());
        }

        // After the insert, position 3 is the added sub-tab: car_id 104, base price 30.
        tapItem(child, 3);
        waitFor("its pricing", () -> "104".equals(map.citypricedata.getString("car_id")));
        assertEquals(30f, map.citypricedata.getFloatValue("base_price"), 0f);
        pass(1000);
        waitFor("its couriers", () -> couriers(map).size() == 2);
        // The couriers follow the sub-tab: 104 gives 张师傅 and 李师傅, where 101 in the first test gave
        // 李师傅 and 王师傅.
        assertEquals("[张师傅@23.125,113.34, 李师傅@23.129,113.331]", couriers(map).toString());
    }

    @Test
    public void carpoolTabListsOwnOpenRequests() {
        JsonObject user = signInOld("13740000003", "abc123");
        storeFix();
        synchronized (server.db) {
            // requests this user and another posted earlier: open, done, and someone else's
            server.db.table("carpool").add(carpool(user.get("uid").getAsString(), "71", "1", "广州市天河区 天河路", "佛山市禅城区 祖庙路"));
            server.db.table("carpool").add(carpool(user.get("uid").getAsString(), "72", "4", "广州市越秀区 北京路", "东莞市 莞城"));
            server.db.table("carpool").add(carpool("1", "73", "1", "深圳市 福田", "广州市 海珠"));
        }
        PaidanMainActivity map = openMap();
        // Tab position 2 is the third tab, which shows lay_mokuai_2 in place of the courier view.
        tapItem(list(map, R.id.gallery_tab), 2);
        assertEquals(View.VISIBLE, map.findViewById(R.id.lay_mokuai_2).getVisibility());
        assertEquals("查看全部司机", text(map, R.id.tv_title));
        ListView requests = map.findViewById(R.id.lv_che);
        // The adapter stays null until the answer arrives, hence the null check before counting.
        waitFor("own requests", () -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
        View row = requests.getAdapter().getView(0, null, requests);
        // The row joins the part of each address before the space with "---": "广州市天河区 天河路" and
        // "佛山市禅城区 祖庙路" give the text checked here.
        assertEquals("广州市天河区---佛山市禅城区", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("发布中", ((TextView) row.findViewById(R.id.tv_zhuangtai)).getText().toString());
        requests.performItemClick(row, 0, 0);
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(ShunFeiCheSuccessActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row opens the success screen with the request's id, "71", as the "id" extra.
        assertEquals("71", open.getStringExtra("id"));
    }

    /**
     * Builds a carpool row as the server's carpool table holds it: time in epoch seconds, num as
     * "S" plus the id, and a goodser_u object with an empty face.
     */
    private static JsonObject carpool(String uid, String id, String status, String from, String to) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("uid", uid);
        o.addProperty("status", status);
        o.addProperty("num", "S" + id);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.addProperty("car_type_name", "厢式货车");
        o.addProperty("start_address", from);
        o.addProperty("end_address", to);
        o.addProperty("total_account", "120");
        JsonObject face = new JsonObject();
        face.addProperty("face", "");
        o.add("goodser_u", face);
        return o;
    }

    @Test
    public void cityNotServedShowsNoTabs() {
        signInOld("13740000004", "abc123");
        storeFix();
        // The area code is overridden after storeFix with 110105, a city the server offers no
        // service in.
        LocalParameter.getInstance().setAdCode("110105");
        PaidanMainActivity map = start(PaidanMainActivity.class);
        waitFor("the answer", () -> "该城市暂未开通服务".equals(lastToast()));
        // With no service the tab adapter still exists but holds zero items.
        assertEquals(0, list(map, R.id.gallery_tab).getAdapter().getCount());
    }
}
