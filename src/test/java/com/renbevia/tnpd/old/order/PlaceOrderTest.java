/*
 * Places city orders through each service of the main map and checks what the server stores. Each
 * test signs in with user() and opens the map. subTab() then selects a service and waits until the
 * map's pricing carries its car id. route() fills the drop-off row, pick() sets goods, insurance
 * or extras through their picker screens, and send() taps a send button, follows to the waiting
 * screen and returns a copy of the server's order. Expected fares are recomputed from
 * map.distancesum and the pricing rules in the comments. menus() writes a tab menu into the user's
 * server data so services 101 to 106 all sit on the first tab.
 */
package com.renbevia.tnpd.old.order;

import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AddresMapListActivity;
import com.renbevia.tnpd.ui.DescActivity;
import com.renbevia.tnpd.ui.FeiYunActivity;
import com.renbevia.tnpd.ui.HuoXianActivity;
import com.renbevia.tnpd.ui.MapPhoneActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.PaidanWaitActivity;
import com.renbevia.tnpd.ui.PingLeiHdActivity;
import com.renbevia.tnpd.ui.PingLeiHyActivity;
import com.renbevia.tnpd.ui.PingLeiXjActivity;
import com.renbevia.tnpd.ui.XuQiuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing a city order through each service footer of the main map. */
public class PlaceOrderTest extends OldOrderTest {

    @Test
    public void smallParcelToAllCouriers() throws Exception {
        // A balance of 100 and red-packet credit of 5, used below as the discount.
        JsonObject u = user("13750000001", 100, 5);
        PaidanMainActivity map = openMap();
        route(map, 1, "广州塔", "13800001111");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiXjActivity.class,
                s -> tapRow((GridView) s.findViewById(R.id.gv_pinglei), 1));
        // Kept so the fare's change after the tip can be detected.
        String before = text(map, R.id.tv_yufei);
        tap(map, R.id.tv_xiaofei);
        // Tip row 1 adds the 5 yuan stored as tips.
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_xiaofei), 1);
        waitFor("the fare with the tip", () -> !before.equals(text(map, R.id.tv_yufei)));
        tap(map, R.id.tv_da_time);
        tapDialog(R.id.tv_queding);

        // 3.43 km: 10 yuan for 3 km, 2 a km after; the 5 yuan tip; the service fee of the hour; 10% off, at most 5
        float fee = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 7 && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 22 ? 0 : 5;
        // For 3500 m: 10 + (3500 − 3000) / 1000 × 2 = 11, plus the 5 tip and no fee, gives 16.
        float fare = Math.round((10 + (map.distancesum - 3000) / 1000 * 2) * 100) / 100f + 5 + fee;
        // The credit discount is 10% rounded to cents, capped at 5: for 16, round(160) / 100 =
        // 1.6.
        float off = Math.min(Math.round(fare * 10) / 100f, 5);
        // The shown fare is after the discount: 16 − 1.6 = 14.4.
        assertEquals(String.valueOf(Math.round((fare - off) * 100) / 100f), text(map, R.id.tv_yufei));
        assertEquals(String.valueOf(off), text(map, R.id.tv_dikou));
        assertEquals("食品", text(map, R.id.tv_pinglei));

        tap(map, R.id.btn_all_paidan);
        waitFor("the waiting screen", () -> shadowOf(map).peekNextStartedActivity() != null);
        PaidanWaitActivity wait = next(map, PaidanWaitActivity.class);
        // The waiting screen carries the order as JSON in its data extra; its id identifies the
        // server order.
        String id = com.alibaba.fastjson.JSON.parseObject(wait.getIntent().getStringExtra("data")).getString("id");
        JsonObject o = order(id);
        // Status 1 means the order was sent and paid.
        assertEquals(1, o.get("status").getAsInt());
        assertEquals("食品", o.get("goods").getAsString());
        // The stored expenses match the discounted fare the map showed.
        assertEquals(text(map, R.id.tv_yufei), o.get("expenses").getAsString());
        assertEquals("5.0", o.get("tips").getAsString());
        assertEquals("1", o.get("to_all").getAsString());
        assertEquals("天河城", o.getAsJsonObject("laddr").get("addr1").getAsString());
        JsonObject drop = o.getAsJsonArray("raddr").get(0).getAsJsonObject();
        assertEquals("广州塔", drop.get("addr1").getAsString());
        assertEquals("13800001111", drop.get("phone").getAsString());
        // the couriers within 5 km of the pickup point who carry small parcels
        assertEquals("[\"9001\",\"9002\",\"9004\"]", o.getAsJsonArray("pushed").toString());
        // The waiting screen shows as many couriers as the order was pushed to.
        assertEquals("3", text(wait, R.id.tv_num));
        String paid = o.get("allmoney").getAsString();
        // The waiting screen's dialog mentions the amount charged (allmoney).
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString().contains(paid));
        synchronized (server.db) {
            // The balance drops by allmoney and the credit by the discount.
            assertEquals(100 - Float.parseFloat(paid), u.get("balance").getAsDouble(), 0.001);
            assertEquals(5 - off, u.get("money_give").getAsDouble(), 0.001);
        }
    }

    @Test
    public void buyingWithAShoppingList() throws Exception {
        user("13750000002", 100, 0);
        PaidanMainActivity map = openMap();
        // First tab, child 1: the buying service with car id 102.
        subTab(map, 0, 1, "102");
        // For this service the drop-off row's placeholder changes.
        assertEquals("您在哪儿代购代取", rowText(map, 1));
        route(map, 1, "正佳广场", "13800001112");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        // The notes field becomes the order's text_content.
        type(map, R.id.et_bz, "两杯奶茶，一份蛋挞");
        tap(map, R.id.tv_da_time);
        tapDialog(R.id.tv_queding);
        JsonObject o = send(map, R.id.btn_all_paidan);
        // pai_ui 2 is the buying form.
        assertEquals("2", o.get("pai_ui").getAsString());
        assertEquals("代购代取", o.get("goods").getAsString());
        assertEquals("两杯奶茶，一份蛋挞", o.get("text_content").getAsString());
        assertEquals("正佳广场", o.getAsJsonArray("raddr").get(0).getAsJsonObject().get("addr1").getAsString());
        assertEquals(text(map, R.id.tv_yufei), o.get("expenses").getAsString());
    }

    @Test
    public void buyingWithAVoiceNote() throws Exception {
        user("13750000010", 100, 0);
        // the phone has its storage card in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PaidanMainActivity map = openMap();
        subTab(map, 0, 1, "102");
        route(map, 1, "正佳广场", "13800001120");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        // Opens the recording dialog.
        tap(map, R.id.img_on_luying);
        android.app.Dialog recording = ShadowDialog.getLatestDialog();
        // Two seconds pass, which the map shows as 2.0''.
        pass(2000);
        // what the microphone recorded meanwhile
        byte[] voice = "#!AMR\nvoice".getBytes("UTF-8");
        // Writes the recording to the path MediaRecordUtil reports for its AMR file.
        java.nio.file.Files.write(new java.io.File(
                new com.renbevia.tnpd.util.MediaRecordUtil(map, null).getAMRFilePath()).toPath(), voice);
        // Dismissing the dialog ends the recording and shows it on the form.
        recording.dismiss();
        waitFor("idle", () -> true);
        assertEquals(android.view.View.VISIBLE, map.findViewById(R.id.lay_luyin).getVisibility());
        assertEquals("2.0''", text(map, R.id.tv_miao));
        tap(map, R.id.tv_da_time);
        tapDialog(R.id.tv_queding);
        JsonObject o = send(map, R.id.btn_all_paidan);
        String path = o.get("sound_content").getAsString();
        // The recording is uploaded and stored under the order's id.
        assertEquals("uploads/sound/" + o.get("id").getAsString() + ".amr", path);
        assertEquals("", o.get("text_content").getAsString());
        synchronized (server.db) {
            // The server holds the same bytes the test wrote.
            assertEquals("#!AMR\nvoice", new String(server.db.files.get("v4.orders.example/" + path), "UTF-8"));
        }
    }

    @Test
    public void vanWithInsuranceExtrasAndDeposit() throws Exception {
        JsonObject u = user("13750000003", 100, 0);
        // Without this menu, service 104 is not on the first tab.
        menus(u);
        PaidanMainActivity map = openMap();
        // First tab, child 3: the van service with car id 104.
        subTab(map, 0, 3, "104");
        route(map, 1, "中山大学", "13800001113");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiHdActivity.class, s -> {
            type(s, R.id.et_pinglei, "办公家具");
            tap(s, R.id.btn_qr);
        });
        pick(map, map.findViewById(R.id.tv_huoxian), HuoXianActivity.class, s -> {
            type(s, R.id.et_bxje, "2000");
            // The premium for a declared value of 2000 is 6.00, that is 0.3%.
            assertEquals("6.00", text(s, R.id.tv_bf));
            tap(s, R.id.btn_tb);
        });
        assertEquals("货值2000,保费6.00元", text(map, R.id.tv_huoxian));
        pick(map, map.findViewById(R.id.tv_ewxq), XuQiuActivity.class, s -> {
            // Extra row 0 is 搬运.
            tapChild((GridView) s.findViewById(R.id.gv_xuqiu), 0);
            s.onQueRen(null);
        });
        assertEquals("搬运", text(map, R.id.tv_ewxq));
        // Waits until the premium is added to the fare.
        waitFor("the fare with insurance", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 30);
        float full = Float.parseFloat(text(map, R.id.tv_yufei));
        // Switches from paying the full fare to paying a deposit online.
        tap(map, R.id.img_xianshang);
        float deposit = Float.parseFloat(text(map, R.id.tv_yufei));
        // 30% of the freight as the deposit, the premium on top
        assertEquals(Math.round(((full - 6) * 0.3f + 6) * 100) / 100f, deposit, 0.02f);

        JsonObject o = send(map, R.id.btn_all_paidan);
        assertEquals("3", o.get("pai_ui").getAsString());
        assertEquals("办公家具", o.get("goods").getAsString());
        // The premium and declared value are stored as numbers.
        assertEquals("6.0", o.get("baoxian").getAsString());
        assertEquals("2000.0", o.get("baoe").getAsString());
        assertEquals("搬运", o.get("more_request").getAsString());
        // Subscription 2 marks the deposit.
        assertEquals("2", o.get("subscription").getAsString());
        // expenses holds the deposit without the premium.
        assertEquals(deposit - 6, o.get("expenses").getAsFloat(), 0.01f);
        assertEquals(deposit, o.get("allmoney").getAsFloat(), 0.01f);
        // the rest of the freight is paid to the courier
        assertEquals(o.get("expenses_sys").getAsFloat() - (deposit - 6), o.get("offline_money").getAsFloat(), 0.02f);
    }

    @Test
    public void freightTruckSharedByWeightAndVolume() throws Exception {
        user("13750000004", 500, 0);
        PaidanMainActivity map = openMap();
        // Tab 1, child 0: the freight truck service with car id 201.
        subTab(map, 1, 0, "201");
        route(map, 1, "广州东站", "13800001114");
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiHyActivity.class, s -> {
            tapRow((GridView) s.findViewById(R.id.gv_pinglei), 0);
            type(s, R.id.et_weight, "1.5");
            type(s, R.id.et_bulk, "3");
            tap(s, R.id.btn_qr);
        });
        // The goods label joins category, weight and volume.
        assertEquals("家具  1.5吨 3方", text(map, R.id.tv_pinglei));
        tap(map, R.id.tv_chechang);
        // Truck length row 1 is 4.2米.
        tapRow((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_chechang), 1);
        assertEquals("4.2米", text(map, R.id.tv_chechang));
        waitFor("the whole-truck fare", () -> Float.parseFloat(text(map, R.id.tv_yufei_z)) > 0);
        // 4.2 m truck: 150 within 5 km
        assertEquals("150.0", text(map, R.id.tv_yufei_z));
        // Switches to the shared fare.
        tap(map, R.id.lay_yufei_p);
        waitFor("the shared fare", () -> Float.parseFloat(text(map, R.id.tv_yufei_p)) > 0);
        // Distance in kilometres.
        float km = map.distancesum / 1000;
        // shared: 20 plus the larger of 1.5 a tonne-km and 4 a cubic-metre-km
        assertEquals(Math.round(Math.max(20 + 1.5f * 1.5f * km, 20 + 3 * 4 * km) * 100) / 100f,
                Float.parseFloat(text(map, R.id.tv_yufei_p)), 0.011f);

        JsonObject o = send(map, R.id.btn_all_paidan);
        assertEquals("4", o.get("pai_ui").getAsString());
        assertEquals("家具", o.get("goods").getAsString());
        assertEquals("4.2米", o.get("car_width").getAsString());
        // is_pin 2 marks a shared truck.
        assertEquals("2", o.get("is_pin").getAsString());
        assertEquals("1.5", o.get("weight").getAsString());
        assertEquals("3", o.get("bulk").getAsString());
        // The order is charged the shared fare shown.
        assertEquals(text(map, R.id.tv_yufei_p), o.get("expenses").getAsString());
    }

    @Test
    public void expressParcelWithItsCarrier() throws Exception {
        user("13750000005", 100, 0);
        PaidanMainActivity map = openMap();
        // First tab, child 2: the express service with car id 103.
        subTab(map, 0, 2, "103");
        route(map, 1, "天河城", "13800001115");
        // Express has a fixed fare of 15.
        assertEquals("15", text(map, R.id.tv_yufufei));
        tap(map, R.id.btn_all_paidan);
        // Sending without a goods category is refused with a toast.
        assertEquals("请选择快递品类！", lastToast());
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiXjActivity.class,
                s -> tapRow((GridView) s.findViewById(R.id.gv_pinglei), 0));
        tap(map, R.id.tv_kuaidi);
        // The carrier list appears in a popup window, not a dialog.
        ListView carriers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_kuaidi);
        assertEquals(5, carriers.getAdapter().getCount());
        tapRow(carriers, 1);
        assertEquals("中通快递", text(map, R.id.tv_kuaidi));

        JsonObject o = send(map, R.id.btn_all_paidan);
        assertEquals("5", o.get("pai_ui").getAsString());
        assertEquals("文件", o.get("goods").getAsString());
        // The chosen carrier is stored in car_width.
        assertEquals("中通快递", o.get("car_width").getAsString());
        assertEquals("15", o.get("expenses").getAsString());
    }

    @Test
    public void dedicatedVanNeedsItsExtras() throws Exception {
        JsonObject u = user("13750000006", 300, 0);
        // Without this menu, service 105 is not on the first tab.
        menus(u);
        PaidanMainActivity map = openMap();
        subTab(map, 0, 4, "105");
        route(map, 1, "花城广场", "13800001116");
        // The dedicated van's fixed fare is 50.
        assertEquals("50", text(map, R.id.tv_yufufei));
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiHdActivity.class,
                s -> tapRow((GridView) s.findViewById(R.id.gv_pinglei), 1));
        tap(map, R.id.btn_all_paidan);
        // This service refuses to send without an extra requirement.
        assertEquals("请选择额外需求！", lastToast());
        // cash on delivery, with its amount
        pick(map, map.findViewById(R.id.tv_ewxq), XuQiuActivity.class, s -> {
            GridView grid = s.findViewById(R.id.gv_xuqiu);
            // Extra 2 opens a dialog asking for the amount to collect.
            grid.performItemClick(grid.getChildAt(2), 2, 2);
            type((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_feiyu), "80");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_queding).performClick();
            // Gives the dialog's click time to update the picker before it is confirmed.
            pass(100);
            s.onQueRen(null);
        });
        assertEquals("代收货款80元", text(map, R.id.tv_ewxq));

        // The other send button goes only to the user's own couriers, stored as to_all 2.
        JsonObject o = send(map, R.id.btn_my_paidan);
        assertEquals("6", o.get("pai_ui").getAsString());
        assertEquals("食品", o.get("goods").getAsString());
        assertEquals("80", o.get("huokuan").getAsString());
        assertEquals("代收货款80元", o.get("more_request").getAsString());
        // the one drop-off carries the whole fare
        assertEquals(50, o.getAsJsonArray("raddr").get(0).getAsJsonObject().get("price").getAsFloat(), 0.01);
        assertEquals("2", o.get("to_all").getAsString());
        // no couriers of the user's own: nobody is told
        assertEquals(0, o.getAsJsonArray("pushed").size());
    }

    @Test
    public void cityLessThanTruckloadByWeight() throws Exception {
        JsonObject u = user("13750000007", 300, 0);
        menus(u);
        PaidanMainActivity map = openMap();
        // First tab, child 5: the less-than-truckload service with car id 106.
        subTab(map, 0, 5, "106");
        route(map, 1, "广州塔", "13800001117");
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiHyActivity.class, s -> {
            type(s, R.id.et_pinglei, "瓷砖");
            type(s, R.id.et_weight, "2");
            type(s, R.id.et_bulk, "1");
            tap(s, R.id.btn_qr);
        });
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        float km = map.distancesum / 1000;
        // 10 plus the larger of 1.5 a tonne-km and 4 a cubic-metre-km (no red-packet credit to take off)
        assertEquals(Math.round(Math.max(10 + 2 * 1.5f * km, 10 + 4 * km) * 100) / 100f,
                Float.parseFloat(text(map, R.id.tv_yufei)), 0.011f);
        JsonObject o = send(map, R.id.btn_all_paidan);
        assertEquals("7", o.get("pai_ui").getAsString());
        assertEquals("瓷砖", o.get("goods").getAsString());
        // Weight comes back as a number, 2.0, while bulk comes back as typed.
        assertEquals("2.0", o.get("weight").getAsString());
        assertEquals("1", o.get("bulk").getAsString());
    }

    /** A bid to all couriers must reach the estimate: one below is refused, one at the estimate goes to all. */
    @Test
    public void aBidToAllCouriersFromTheEstimateUp() throws Exception {
        user("13750000008", 100, 0);
        PaidanMainActivity map = openMap();
        route(map, 1, "广州塔", "13800001118");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiXjActivity.class,
                s -> tapRow((GridView) s.findViewById(R.id.gv_pinglei), 0));
        tap(map, R.id.tv_da_time);
        tapDialog(R.id.tv_queding);
        // The estimate the bid is measured against.
        float fare = Float.parseFloat(text(map, R.id.tv_yufei));
        pick(map, map.findViewById(R.id.lay_yufei), FeiYunActivity.class, s -> {
            // The bid screen shows the current fare.
            assertEquals(fare + "元", text(s, R.id.tv_shijifei));
            s.onDesc(null);
            // The rules screen opened from the bid screen.
            DescActivity rules = next(s, DescActivity.class);
            assertTrue(text(rules, R.id.tv_desc).startsWith("起步价10元"));
            // The hint states the lowest bid allowed for sending to all couriers.
            assertEquals("派给所有飞鸽不低于" + fare + "元", ((EditText) s.findViewById(R.id.et_cj)).getHint().toString());
            // Bids 5, below the estimate.
            type(s, R.id.et_cj, "5");
            tap(s, R.id.btn_cj);
        });
        // The map shows the bid even though it is too low.
        assertEquals("5.0", text(map, R.id.tv_yufei));
        tap(map, R.id.btn_all_paidan);
        // Sending to all couriers is refused with a toast naming the minimum.
        assertEquals("派给所有途鸟不低于" + fare + "元!", lastToast());
        // No waiting screen was started.
        assertEquals(null, shadowOf(map).getNextStartedActivity());

        // Reopens the bid screen and confirms it without typing, before bidding again.
        pick(map, map.findViewById(R.id.lay_yufei), FeiYunActivity.class, s -> tap(s, R.id.btn_cj));
        pick(map, map.findViewById(R.id.lay_yufei), FeiYunActivity.class, s -> {
            // A bid equal to the estimate is accepted.
            type(s, R.id.et_cj, String.valueOf(fare));
            tap(s, R.id.btn_cj);
        });
        JsonObject o = send(map, R.id.btn_all_paidan);
        assertEquals("1", o.get("to_all").getAsString());
        // The stored fare equals the bid exactly.
        assertEquals(fare, o.get("expenses").getAsFloat(), 0);
    }

    @Test
    public void anEarlierDropAddressFromTheHistory() throws Exception {
        JsonObject u = user("13750000011", 100, 0);
        // An earlier order gives the search screen a history.
        placed(u, "广州塔", 23.106414, 113.324553, "12.5");
        PaidanMainActivity map = openMap();
        ListView rows = map.findViewById(R.id.listview_addres);
        // Opens drop-off row 1 without typing a search.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.lay_addres).performClick();
        android.content.Intent toPhone = shadowOf(map).peekNextStartedActivityForResult().intent;
        MapPhoneActivity address = next(map, MapPhoneActivity.class);
        android.content.Intent toSearch = shadowOf(address).peekNextStartedActivityForResult().intent;
        AddresMapListActivity search = next(address, AddresMapListActivity.class);
        ListView history = search.findViewById(R.id.lvPoiList);
        // the pickup and drop addresses of the earlier order
        waitFor("the history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        // History row 1 is the earlier drop-off, 广州塔.
        tapRow(history, 1);
        answer(search, address, toSearch);
        assertEquals("广州塔", text(address, R.id.da_map_text));
        type(address, R.id.da_phone_text, "13800001119");
        address.onQueDing(null);
        answer(address, map, toPhone);
        // The row text ends with a space after the place name.
        assertEquals("广州塔 ", rowText(map, 1));
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        // From the pickup to 广州塔 is about 3427 m.
        assertEquals(3427, map.distancesum, 1);
    }

    @Test
    public void noDropAddressNoOrder() {
        user("13750000009", 100, 0);
        PaidanMainActivity map = openMap();
        // Gives the map time to load.
        pass(1000);
        assertEquals("您要送哪儿", rowText(map, 1));
        // The send buttons stay hidden.
        assertEquals(android.view.View.GONE, map.findViewById(R.id.lay_paidan_btn).getVisibility());
        // No service form is inflated.
        assertEquals(0, ((android.view.ViewGroup) map.findViewById(R.id.layout_paiui)).getChildCount());
    }

    /** Switches to a service of the main map and waits for its pricing. */
    private static void subTab(PaidanMainActivity map, int tab, int child, String carId) {
        // The main tab is tapped only for a tab other than 0, so the map's starting tab is taken
        // to be 0.
        if (tab != 0) tapRow((AdapterView<?>) map.findViewById(R.id.gallery_tab), tab);
        tapRow((AdapterView<?>) map.findViewById(R.id.gallery_tab_child), child);
        // Until the pricing carries the service's car id, fares would still come from the previous
        // service.
        waitFor("the service's pricing", () -> carId.equals(map.citypricedata.getString("car_id")));
    }

    /** The user chose every city service for the main map's first tab (as the tab menu leaves it). */
    private void menus(JsonObject u) {
        synchronized (server.db) {
            JsonObject m = new JsonObject();
            // Key "1" is the first tab; the value lists the car ids of services 101 to 106.
            m.addProperty("1", "101,102,103,104,105,106");
            u.add("menus", m);
        }
    }

    private static String rowText(PaidanMainActivity map, int row) {
        ListView rows = map.findViewById(R.id.listview_addres);
        // No header offset here: row 0 is the pickup and row 1 the first drop-off.
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tv_addres)).getText().toString();
    }

    /** Taps a send button and answers the order the server then holds. */
    private JsonObject send(PaidanMainActivity map, int button) {
        tap(map, button);
        // The waiting screen starts only after the server accepts the order.
        waitFor("the waiting screen", () -> shadowOf(map).peekNextStartedActivity() != null);
        PaidanWaitActivity wait = next(map, PaidanWaitActivity.class);
        JsonObject o = order(waitingFor(wait));
        // A paid order is in status 1.
        assertEquals(1, o.get("status").getAsInt());
        return o;
    }

    private static void tapChild(GridView grid, int i) {
        // Clicks through the grid's child view, then gives the click's effects 100 ms to run.
        grid.performItemClick(grid.getChildAt(i), i, i);
        pass(100);
    }

    private static void type(EditText field, String text) {
        // Sets text on an EditText taken from a dialog, where there is no activity to type into.
        field.setText(text);
    }
}
