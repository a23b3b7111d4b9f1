/*
 * Robolectric tests of the main screen and its five template order forms on a fixed 360x640 dp
 * screen. The static helpers openMain, service, pickPlace and send are steps shared by the tests:
 * start and settle the main screen, tap a service group and sub-service, let the form open the
 * place list and pick the first match, then fill the form and submit. Each test then reads the
 * last order on the server under the server.db lock and checks the car id and template the chosen
 * service gives. The first test also follows the order through the waiting screen, a courier's
 * take by host call, the taken dialog and the order detail.
 */
package com.renbevia.tnpd.old.island;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewMainActivity;
import com.renbevia.tnpd.ui.NewMapChoseListActivity;
import com.renbevia.tnpd.ui.NewOrderDetailActivity;
import com.renbevia.tnpd.ui.NewPaidan1IngActivity;
import com.renbevia.tnpd.ui.GuizeActivity;
import com.renbevia.tnpd.ui.NewMarkerInfoActivity;
import com.renbevia.tnpd.ui.NewPaidanTemplate1Activity;
import com.renbevia.tnpd.ui.NewPaidanTemplate2Activity;
import com.renbevia.tnpd.ui.NewPaidanTemplate3Activity;
import com.renbevia.tnpd.ui.NewPaidanTemplate4Activity;
import com.renbevia.tnpd.ui.NewPaidanTemplate5Activity;
import com.renbevia.tnpd.ui.NewPingLunListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The island's main screen and its template order forms: the city's services, an order placed from the form
 * the service's template names, the wait, the courier who took it, the order's detail.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IslandMainTest extends IslandTest {

    /** The main screen once its services have loaded. */
    static NewMainActivity openMain() {
        // Settling after start lets the service list request answer, so callers can tap tabs and
        // the order button straight away.
        NewMainActivity main = start(NewMainActivity.class);
        settle();
        return main;
    }

    /** Picks a place on the place list (NewMapChoseListActivity) the form opened: the first found for the keyword. */
    static void pickPlace(Activity form, String keyword) {
        // The form must already have opened the place list; next fails unless that screen was
        // started from the form.
        NewMapChoseListActivity places = next(form, NewMapChoseListActivity.class);
        settle();
        type(places, R.id.etMLCityPoi, keyword);
        AdapterView<?> list = (AdapterView<?>) places.findViewById(R.id.lvPoiList);
        // Waits for rows and also for a first row whose title holds the keyword. This keeps rows
        // from the initial list or an earlier search from being picked.
        waitFor("places", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ((TextView) row(list, 0).findViewById(R.id.tv_title_poi)).getText().toString().contains(keyword));
        tapRow(list, 0);
        // back hands the chosen place to the form, and settle lets the form write it into its
        // address field.
        back(form, places);
        settle();
    }

    @Test
    public void orderFromTheTemplateFormTakenByACourier() throws Exception {
        JsonObject u = user("13924000601", 200);
        NewMainActivity main = openMain();
        tap(main, R.id.btn_yuyue);
        // Tapping the booking button shows the fare rule line for the default service.
        assertEquals("3公里内10元起", text(main, R.id.text_info));
        tap(main, R.id.btn_paidan);
        NewPaidanTemplate1Activity form = next(main, NewPaidanTemplate1Activity.class);
        settle();
        // The sender address is prefilled from the fix IslandTest.locate sets: the poi name, a
        // space, then road and street.
        assertEquals("天河城 天河路天河路208号", text(form, R.id.send_map_text));

        type(form, R.id.send_phone_text, "13924000601");
        tap(form, R.id.da_map_text);
        pickPlace(form, "广州塔");
        assertEquals("广州塔 阅江西路222号", text(form, R.id.da_map_text));
        tap(form, R.id.btn_all_paidan);
        // A drop without a phone is refused, with the first receiver's number named in the
        // message.
        assertEquals("第1收货电话为空", lastToast());

        type(form, R.id.da_phone_text, "13800138000");
        // The fare the form computed is read before sending. For example, a fare of 15 must be
        // stored as expenses 15 and must leave the balance of 200 at 185.
        String fare = text(form, R.id.et_yf);
        tap(form, R.id.btn_all_paidan);
        waitFor("the order", form::isFinishing);
        NewPaidan1IngActivity waiting = next(form, NewPaidan1IngActivity.class);
        JsonObject order;
        synchronized (server.db) {
            order = server.db.orders.get(server.db.orders.size() - 1);
            assertEquals(1, order.get("status").getAsInt());
            assertEquals("101", order.get("car_id").getAsString());
            assertEquals("1", order.get("pai_template").getAsString());
            assertEquals(fare, order.get("expenses").getAsString());
            assertEquals(200 - Double.parseDouble(fare), u.get("balance").getAsDouble(), 0.001);
        }
        // The confirmation dialog shows the order's allmoney with a trailing .0 cut, so 20.0 is
        // searched for as 20.
        assertTrue(dialogText().contains(order.get("allmoney").getAsString().replaceAll("\\.0$", "")));
        tapDialog(R.id.btn_ok);

        // The host call plays courier 9002 taking the order; the waiting screen learns of it only
        // by polling.
        hostCall("/old/take?order=" + order.get("id").getAsString() + "&courier=9002");
        // Each round moves the clock one second and drains queued work, until the waiting screen
        // starts its next activity.
        waitFor("the courier", () -> {
            pass(1000);
            settle(); // each poll answered before the next one is sent
            return shadowOf(waiting).peekNextStartedActivity() != null;
        });
        NewMainActivity back = next(waiting, NewMainActivity.class);
        Dialog taken = ShadowDialog.getLatestDialog();
        // The taken dialog names the courier, then a tab, then the car number from this courier's
        // entry in the oldorder seed.
        assertEquals("王师傅\t" + courierCarNum("9002"), ((TextView) taken.findViewById(R.id.tv_name)).getText().toString());
        taken.findViewById(R.id.btn_look_order).performClick();
        NewOrderDetailActivity detail = next(back, NewOrderDetailActivity.class);
        settle();
        assertEquals(order.get("num").getAsString(), text(detail, R.id.tv_num));
        assertEquals("13924000601", text(detail, R.id.tv_lphone));
        // After the take, the waiting screen must stop starting screens and finish.
        assertWaitingDone(waiting);
    }

    /** Taps a service tab, then one of its sub-tabs, on the main screen. */
    @SuppressWarnings("unchecked")
    static void service(NewMainActivity main, int tab, int child) {
        // Both tab rows are AdapterViews with positions from 0: the first picks the service group,
        // the second its sub-service.
        tapRow((AdapterView<?>) main.findViewById(R.id.gallery_tab), tab);
        tapRow((AdapterView<?>) main.findViewById(R.id.gallery_tab_child), child);
    }

    /** Fills a form's sender phone and its drop (a place found for the keyword, with a phone) and sends it to all. */
    static JsonObject send(Activity form, String phone, String place) {
        // Settling first lets the form load before typing. The remaining steps match the
        // template-1 test and end when the form finishes with the order placed.
        settle();
        type(form, R.id.send_phone_text, phone);
        tap(form, R.id.da_map_text);
        pickPlace(form, place);
        type(form, R.id.da_phone_text, "13800138000");
        tap(form, R.id.btn_all_paidan);
        waitFor("the order", form::isFinishing);
        return null;
    }

    /**
     * The most recently added order, which is the one the last form sent.
     */
    private JsonObject lastOrder() {
        synchronized (server.db) {
            return server.db.orders.get(server.db.orders.size() - 1);
        }
    }

    /** The buy-for-me form (template 2): what to buy, the service fee by the time of day. */
    @Test
    public void buyForMeForm() {
        user("13924000602", 200);
        NewMainActivity main = openMain();
        // Group 0, sub-service 1 must give template 2 and car_id 102.
        service(main, 0, 1);
        tap(main, R.id.btn_paidan);
        NewPaidanTemplate2Activity form = next(main, NewPaidanTemplate2Activity.class);
        settle();
        tap(form, R.id.send_map_text);
        pickPlace(form, "北京路步行街");
        // What to buy goes in et_bz and must be stored as text_content.
        type(form, R.id.et_bz, "两杯奶茶");
        send(form, "13924000602", "正佳广场");
        next(form, NewPaidan1IngActivity.class);
        JsonObject o = lastOrder();
        assertEquals("102", o.get("car_id").getAsString());
        assertEquals("2", o.get("pai_ui").getAsString());
        assertEquals("两杯奶茶", o.get("text_content").getAsString());
    }

    /** The van form (template 3): goods, insured value and its premium. */
    @Test
    public void vanForm() {
        user("13924000603", 500);
        NewMainActivity main = openMain();
        // Group 1, sub-service 0 must give template 3 and car_id 201.
        service(main, 1, 0);
        tap(main, R.id.btn_paidan);
        NewPaidanTemplate3Activity form = next(main, NewPaidanTemplate3Activity.class);
        send(form, "13924000603", "广州东站");
        next(form, NewPaidan1IngActivity.class);
        JsonObject o = lastOrder();
        assertEquals("201", o.get("car_id").getAsString());
        assertEquals("3", o.get("pai_ui").getAsString());
    }

    /** The truck form (template 4): the truck's length prices the trip; weight and volume are required. */
    @Test
    public void truckFormNeedsWeightAndVolume() {
        user("13924000604", 1000);
        NewMainActivity main = openMain();
        service(main, 1, 1);
        tap(main, R.id.btn_paidan);
        NewPaidanTemplate4Activity form = next(main, NewPaidanTemplate4Activity.class);
        settle();
        // The truck length defaults to 2.7米 and must be stored as car_width.
        assertEquals("2.7米", text(form, R.id.et_cc));
        type(form, R.id.send_phone_text, "13924000604");
        tap(form, R.id.da_map_text);
        pickPlace(form, "花城广场");
        type(form, R.id.da_phone_text, "13800138000");
        tap(form, R.id.btn_all_paidan);
        // Weight is checked first. Volume is filled along with it, so the second submit passes.
        assertEquals("请输入货物重量", lastToast());
        type(form, R.id.et_zz, "1.5");
        type(form, R.id.et_tj, "6");
        tap(form, R.id.btn_all_paidan);
        waitFor("the order", form::isFinishing);
        next(form, NewPaidan1IngActivity.class);
        JsonObject o = lastOrder();
        assertEquals("202", o.get("car_id").getAsString());
        assertEquals("4", o.get("pai_ui").getAsString());
        assertEquals("2.7米", o.get("car_width").getAsString());
        assertEquals("1.5", o.get("weight").getAsString());
    }

    /** A service added from the tab's menu (更多) shows as a sub-tab; its form is the LTL one (template 5). */
    @Test
    public void addedServiceOpensTheLtlForm() {
        JsonObject u = user("13924000605", 200);
        NewMainActivity main = openMain();
        // Sub-tab 3 of group 0 opens the 更多 menu dialog rather than a service. The dialog is
        // titled 同城配送 and lists three services.
        service(main, 0, 3);
        assertEquals("同城配送", ((TextView) dialog().findViewById(R.id.menu_text_title)).getText().toString());
        AdapterView<?> grid = (AdapterView<?>) dialog().findViewById(R.id.gridview_menu);
        assertEquals(3, grid.getAdapter().getCount());
        // Picking the third entry adds 106 to the user's menu for group 1, stored as a comma list
        // of car ids.
        tapRow(grid, 2);
        settle();
        synchronized (server.db) {
            assertEquals("101,102,103,106", u.getAsJsonObject("menus").get("1").getAsString());
        }
        // After the addition, the same sub-tab position holds service 106 and opens template 5.
        service(main, 0, 3);
        tap(main, R.id.btn_paidan);
        NewPaidanTemplate5Activity form = next(main, NewPaidanTemplate5Activity.class);
        send(form, "13924000605", "天河城");
        next(form, NewPaidan1IngActivity.class);
        JsonObject o = lastOrder();
        assertEquals("106", o.get("car_id").getAsString());
        assertEquals("5", o.get("pai_template").getAsString());
    }

    /** A courier on the map: the courier's page, then the ratings the courier had. */
    @Test
    public void courierPageAndRatings() {
        JsonObject u = user("13924000606", 0);
        synchronized (server.db) {
            u.addProperty("nickname", "小王");
            // A rating of courier 9001 by this user. The ratings page must show the rater's
            // nickname and the rating text.
            JsonObject r = new JsonObject();
            r.addProperty("touid", "9001");
            r.addProperty("uid", u.get("uid").getAsString());
            r.addProperty("num", "PD1");
            r.addProperty("chat", "准时,态度好");
            r.addProperty("type", 5);
            r.addProperty("time", 1500000000L);
            server.db.table("old_ratings").add(r);
        }
        NewMainActivity main = openMain();
        com.amap.api.maps2d.model.Marker[] courier = new com.amap.api.maps2d.model.Marker[1];
        // Couriers reach the map on later refreshes. Each round moves the clock half a second and
        // scans the markers for the seeded courier's title.
        waitFor("the couriers on the map", () -> {
            pass(500);
            for (com.amap.api.maps2d.model.Marker m : ((com.amap.api.maps2d.MapView) main.findViewById(R.id.amap)).getMap()
                    .getMapScreenMarkers()) {
                if ("途鸟名：李师傅".equals(m.getTitle())) courier[0] = m;
            }
            return courier[0] != null;
        });
        // Calls the info-window listener directly with the found marker, as a tap on its window
        // would.
        main.onInfoWindowClick(courier[0]);
        NewMarkerInfoActivity page = next(main, NewMarkerInfoActivity.class);
        settle();
        assertEquals("途鸟昵称：\t\t李师傅", text(page, R.id.tv_name));
        assertEquals("途鸟工号：\t\tTN9001", text(page, R.id.tv_gonghao));
        // The registration date and city come from the courier's record on the server.
        assertEquals("注册时间：\t\t2016-03-12", text(page, R.id.tv_zhucesj));
        assertEquals("注册城市：\t\t广州市    天河区", text(page, R.id.tv_zhucecs));
        tap(page, R.id.tv_pingjia);
        NewPingLunListActivity ratings = next(page, NewPingLunListActivity.class);
        settle();
        android.widget.ListView list = (android.widget.ListView) ratings.findViewById(R.id.lv_pinglun);
        // The list wraps its adapter with headers or footers, so the first rating is row 0 of the
        // wrapped adapter, not of the list.
        android.view.View row = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals("小王", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("准时,态度好", ((TextView) row.findViewById(R.id.tv_chat)).getText().toString());
        // Exactly one rating, the seeded one, must be listed.
        assertEquals(1, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    /** The form's rules page. */
    @Test
    public void rulesPage() throws Exception {
        user("13924000607", 0);
        NewMainActivity main = openMain();
        tap(main, R.id.btn_paidan);
        NewPaidanTemplate1Activity form = next(main, NewPaidanTemplate1Activity.class);
        tap(form, R.id.btn_right);
        GuizeActivity rules = next(form, GuizeActivity.class);
        // The rules page loads its help URL for type 1 in a web view. page fetches that URL, and
        // the body must hold the rules title.
        String url = shadowOf((android.webkit.WebView) rules.findViewById(R.id.web_join)).getLastLoadedUrl();
        assertEquals("http://www.help-portal.example/apphelp/rule_dec.php?type=1", url);
        assertTrue(page(url).contains("派单规则说明"));
    }

    private String courierCarNum(String id) {
        // Scans the seeded couriers for the id. An unknown id gives an empty car number, and the
        // dialog assertion then fails.
        for (com.google.gson.JsonElement e : server.db.seed("oldorder").getAsJsonArray("couriers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("car_num").getAsString();
        }
        return "";
    }
}
