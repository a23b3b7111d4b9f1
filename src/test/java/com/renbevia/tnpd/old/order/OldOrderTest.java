package com.renbevia.tnpd.old.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AddresMapListActivity;
import com.renbevia.tnpd.ui.MapPhoneActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.PaidanWaitActivity;
import com.renbevia.tnpd.ui.PingLeiXjActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the older city-order tests: a signed-in user on the main map with its fix, the route rows filled through
 * the address screens, results handed back as Android would, and the host calls a courier's app and the push cloud
 * make.
 */
public abstract class OldOrderTest extends AppTest {

    /** A signed-in older user with this balance (yuan) and red-packet credit. */
    protected JsonObject user(String phone, double balance, double give) {
        JsonObject u = signInOld(phone, "abc123");
        synchronized (server.db) {
            u.addProperty("balance", balance);
            u.addProperty("money_give", give);
        }
        LocalParameter p = LocalParameter.getInstance();
        p.setAdCode("440106");
        p.setLatitude(23.13559);
        p.setLongititude(113.335367);
        p.setAddress("天河城 天河路天河路208号");
        p.setProvince("广东省");
        p.setCity("广州市");
        p.setArea("天河区");
        return u;
    }

    /** The main map once its service tabs and pricing have loaded. */
    protected static PaidanMainActivity openMap() {
        PaidanMainActivity map = start(PaidanMainActivity.class);
        waitFor("pricing", () -> map.citypricedata != null);
        return map;
    }

    /**
     * Fills a route row of the main map: taps it, searches the place on the address screen, picks the first hit and
     * types the phone.
     */
    protected static void route(PaidanMainActivity map, int row, String place, String phone) {
        ListView rows = map.findViewById(R.id.listview_addres);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.lay_addres).performClick();
        Intent toPhone = shadowOf(map).peekNextStartedActivityForResult().intent;
        MapPhoneActivity address = next(map, MapPhoneActivity.class);
        Intent toSearch = shadowOf(address).peekNextStartedActivityForResult().intent;
        AddresMapListActivity search = next(address, AddresMapListActivity.class);
        type(search, R.id.etMLCityPoi, place);
        ListView hits = search.findViewById(R.id.lvPoiList);
        waitFor("the place", () -> hits.getAdapter() != null && hits.getAdapter().getCount() > 0
                && hits.getVisibility() == View.VISIBLE);
        tapRow(hits, 0);
        answer(search, address, toSearch);
        type(address, R.id.da_phone_text, phone);
        address.onQueDing(null);
        answer(address, map, toPhone);
    }

    /** Opens a picker the view starts for a result, lets the user act on it, and hands its answer back. */
    protected static <T extends Activity> void pick(PaidanMainActivity map, View opener, Class<T> type, Act<T> act) {
        opener.performClick();
        Intent started = shadowOf(map).peekNextStartedActivityForResult().intent;
        T screen = next(map, type);
        act.on(screen);
        answer(screen, map, started);
    }

    /** What the user does on a picker. */
    protected interface Act<T> {
        void on(T screen);
    }

    /** The push cloud hands a pass-through message to the phone. */
    protected static void push(String payload) {
        assertEquals(true, PushManager.deliverTransmission(RuntimeEnvironment.getApplication(), payload));
        waitFor("idle", () -> true);
    }

    /**
     * Places a small-parcel order from the main map to the place, as {@link PlaceOrderTest} does, and opens the
     * waiting screen it leads to.
     */
    protected static PaidanWaitActivity placeSmallParcel(PaidanMainActivity map, String place) {
        route(map, 1, place, "13800002222");
        waitFor("the fare", () -> Float.parseFloat(text(map, R.id.tv_yufei)) > 0);
        pick(map, map.findViewById(R.id.tv_pinglei), PingLeiXjActivity.class,
                s -> tapRow((GridView) s.findViewById(R.id.gv_pinglei), 0));
        tap(map, R.id.tv_da_time);
        tapDialog(R.id.tv_queding);
        tap(map, R.id.btn_all_paidan);
        waitFor("the waiting screen", () -> shadowOf(map).peekNextStartedActivity() != null);
        return next(map, PaidanWaitActivity.class);
    }

    /** The id of the order a waiting screen waits for. */
    protected static String waitingFor(PaidanWaitActivity wait) {
        return JSON.parseObject(wait.getIntent().getStringExtra("data")).getString("id");
    }

    /**
     * An order placed earlier from the small-parcel footer (the request it sends), from the fix to the place:
     * answers its id.
     */
    protected static String placed(JsonObject u, String place, double lat, double lng, String fare) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String raddr = "[{\"addr1\":\"" + place + "\",\"addr2\":\"" + place + "\",\"phone\":\"13800004444\","
                + "\"type\":\"recv\",\"city_code\":\"440106\",\"lng\":\"" + lng + "\",\"lat\":\"" + lat + "\"}]";
        String[] form = {"uid", u.get("uid").getAsString(), "token", u.get("ucode").getAsString(), "client_type", "2",
                "device_type", "1", "pid", u.get("uid").getAsString(), "car_id", "101", "isbidding", "1",
                "expenses", fare, "expenses_sys", fare, "goods", "文件", "is_book", "1", "laddr[addr1]", "天河城",
                "laddr[addr2]", "天河路天河路208号", "laddr[city_code]", "440106", "laddr[lat]", "23.13559",
                "laddr[lng]", "113.335367", "laddr[phone]", u.get("phone").getAsString(), "laddr[type]", "send",
                "lastest_time", String.valueOf(now + 3600), "lastest_time_m", String.valueOf(now + 1800),
                "return_goods_time", "1800", "push", "5", "raddr", raddr, "tips", "0.0", "to_all", "1",
                "distance", "2000", "user_cityid", "440106", "pai_template", "1", "pai_ui", "1", "money_give", "0",
                "subscription", "1", "pushcar", "1", "pai_way", "2"};
        JsonObject answer = post("order/paidan", form);
        return answer.getAsJsonObject("data").getAsJsonObject("msg").get("id").getAsString();
    }

    /** A request of the older app, as its screens send it (a form); answers the reply, which must be 10008. */
    protected static JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://v4.courier-app.example/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject answer = new com.google.gson.JsonParser().parse(
                new java.io.InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(answer.toString(), 10008, answer.getAsJsonObject("status").get("code").getAsInt());
        return answer;
    }

    /** A courier's app takes the order, picks it up with its code and, if asked, delivers it. */
    protected String carried(String id, String courier, boolean delivered) throws Exception {
        host("/old/take?order=" + id + "&courier=" + courier);
        host("/old/pickup?order=" + id + "&code=" + order(id).getAsJsonObject("order_send").get("collect_sms").getAsString());
        if (delivered) host("/old/deliver?order=" + id);
        return id;
    }

    /** The user's older order with this id, from the server. */
    protected JsonObject order(String id) {
        synchronized (server.db) {
            for (JsonObject o : server.db.orders) {
                if (o.has("old") && o.get("id").getAsString().equals(id)) return o.deepCopy();
            }
        }
        return null;
    }
}
