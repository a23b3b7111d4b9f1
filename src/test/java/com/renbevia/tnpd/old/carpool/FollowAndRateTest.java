/*
 * Follows carpool and line requests past posting. The driver's side is played by calls to the test
 * server: take, locate, pickup and deliver. The user's side is checked on the orders screens, the
 * route map and the rating screen. A carpool request is posted through the form, while a line
 * request is posted straight to the API by post(), signed with the user's uid and token. Each
 * orders screen is restarted after the server changes, so it reloads its lists. Ratings are then
 * checked both on screen and in the server's carpool_ratings table. list(), row() and markers()
 * read the pager tabs, the rows after the header, and the map's markers in sorted order.
 */
package com.renbevia.tnpd.old.carpool;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewOrderShunTraceActivity;
import com.renbevia.tnpd.ui.OrdersLingDanActivity;
import com.renbevia.tnpd.ui.OrdersShunFengActivity;
import com.renbevia.tnpd.ui.PingLueActivity;
import com.renbevia.tnpd.ui.ShunFeiCheActivity;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Carpool and line requests: a driver takes and delivers them; the user tracks and rates them. */
public class FollowAndRateTest extends CarpoolTest {

    @Test
    public void carpoolTakenTrackedDeliveredAndRated() throws Exception {
        user("13920000501", 3000);
        ShunFeiCheActivity form = CarpoolRequestTest.openForm();
        CarpoolRequestTest.fill(form, "1.2", "5");
        tapText(form, "发布");
        waitFor("posted", form::isFinishing);
        JsonObject g = last("carpool");
        String id = g.get("id").getAsString();
        // 王师傅's trip suits the request: his app takes it and reports where he is.
        host("/old/carpool/take?id=" + id + "&trip=6002");
        host("/old/driver/locate?uid=70002&lat=23.125&lng=113.3");

        OrdersShunFengActivity orders = start(OrdersShunFengActivity.class);
        // Tab 2 of the orders pager lists requests waiting for pickup.
        ListView toPickUp = list(orders, 2);
        // One request plus the header and footer rows.
        waitFor("the taken request", () -> toPickUp.getAdapter().getCount() == 1 + 2);
        View row = row(toPickUp, 0);
        assertEquals("取货码：" + g.get("take_code").getAsString(), text(row, R.id.tv_quhuoma));
        row.findViewById(R.id.btn_lujing).performClick();
        NewOrderShunTraceActivity trace = next(orders, NewOrderShunTraceActivity.class);
        // Three markers: pickup, delivery and the driver's reported position.
        waitFor("the route", () -> markers(trace).size() == 3);
        // The markers are compared as a sorted list, so the expected string is in sorted order
        // whatever order the map added them in.
        assertEquals("[发货位置@" + g.get("start_lat") + "," + g.get("start_lon") + ", 送达位置@" + g.get("end_lat") + ","
                + g.get("end_lon") + ", 途鸟位置@23.125,113.3]", markers(trace).toString());

        // Pickup needs the request's take code, and delivery follows it.
        host("/old/carpool/pickup?id=" + id + "&code=" + g.get("take_code").getAsString());
        host("/old/carpool/deliver?id=" + id);
        // A new orders screen reloads the lists after the server changes.
        orders = start(OrdersShunFengActivity.class);
        // Tab 4 lists completed requests.
        ListView done = list(orders, 4);
        waitFor("the delivered request", () -> done.getAdapter().getCount() == 1 + 2);
        assertEquals("已完成", text(row(done, 0), R.id.tv_zhuangtai));
        assertEquals("评论", text(row(done, 0), R.id.btn_quxiao));
        row(done, 0).findViewById(R.id.btn_quxiao).performClick();
        PingLueActivity rate = next(orders, PingLueActivity.class);
        waitFor("the driver", () -> "王师傅".equals(text(rate, R.id.tv_name)));
        // 27 taken before, and this one.
        assertEquals("28单", text(rate, R.id.tv_danshu));
        // Four stars and the first word.
        submit(rate, 4, 0);
        waitFor("the answer", rate::isFinishing);
        assertEquals("评论成功", lastToast());
        synchronized (server.db) {
            // A rated request has chat "2"; before rating it is "1".
            assertEquals("2", g.get("chat").getAsString());
            JsonObject r = last("carpool_ratings");
            // The rating goes to the driver who reported his location (70002). num is "SF"
            // followed by the request id, and type holds the stars.
            assertEquals("70002", r.get("touid").getAsString());
            assertEquals("SF" + id, r.get("num").getAsString());
            assertEquals(4.0, r.get("type").getAsDouble(), 0);
        }
    }

    /**
     * A delivered line request: rating it with no word picked or no star given is refused; rated, its row offers no
     * second rating.
     */
    @Test
    public void lineDeliveredThenRatedOnce() throws Exception {
        // The balance is set high enough for the line request's flow.
        JsonObject u = user("13920000502", 2000);
        // Posts the line request directly. send_time is one day ahead in seconds (now / 1000 +
        // 86400), and the returned data.msg is the new request's id.
        String id = post("line/add_goodser_line", u, "start_address", "天河城", "start_province", "广东省",
                "start_city", "广州市", "start_area", "天河区", "start_area_code", "440106", "start_lat", "23.13184",
                "start_lon", "113.32316", "start_phone", "13800005555", "end_address", "徐家汇", "end_province", "上海市",
                "end_city", "上海市", "end_area", "徐汇区", "end_area_code", "310104", "end_lat", "31.19454",
                "end_lon", "121.43716", "end_phone", "13900005555", "goods_type", "服饰", "weight", "0.2", "bulk", "1",
                "weight_unit", "2", "nums", "10", "ins_account", "0", "ins_fee", "0", "other_service", "", "is_book", "1",
                "send_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        // Assigns driver 5003 to the request with zero fees.
        post("line/config_driver", u, "id", id, "driver_id", "5003", "pay_type", "1", "account", "0", "fee", "0",
                "dk_account", "0");
        host("/old/line/take?id=" + id);
        JsonObject g = last("line");
        // The pickup code the shipper gives, then the goods delivered.
        host("/old/line/pickup?id=" + id + "&code=" + g.get("take_code").getAsString());
        host("/old/line/deliver?id=" + id);

        OrdersLingDanActivity orders = start(OrdersLingDanActivity.class);
        ListView done = list(orders, 4);
        waitFor("the delivered request", () -> done.getAdapter().getCount() == 1 + 2);
        row(done, 0).findViewById(R.id.btn_quxiao).performClick();
        PingLueActivity rate = next(orders, PingLueActivity.class);
        waitFor("the driver", () -> "周师傅".equals(text(rate, R.id.tv_name)));
        assertEquals("65单", text(rate, R.id.tv_danshu));
        GridView words = rate.findViewById(R.id.gv_pinglei);
        waitFor("the words", () -> words.getAdapter() != null);
        // Submitting with neither stars nor a word is refused with the word prompt first.
        tap(rate, R.id.btn_submit);
        assertEquals("请选择评论!", lastToast());
        // With a word picked but zero stars, the star prompt appears and chat stays "1".
        submit(rate, 0, 1);
        waitFor("the answer", () -> "请给司机评分".equals(lastToast()));
        assertEquals("1", g.get("chat").getAsString());
        submit(rate, 5, 1);
        waitFor("the answer", rate::isFinishing);
        assertEquals("评论成功", lastToast());

        orders = start(OrdersLingDanActivity.class);
        ListView rated = list(orders, 4);
        waitFor("the delivered request", () -> rated.getAdapter().getCount() == 1 + 2);
        TextView button = row(rated, 0).findViewById(R.id.btn_quxiao);
        // Once rated, the row's button reads 已评论 and is disabled, so a second rating cannot start.
        assertEquals("已评论", button.getText().toString());
        assertFalse(button.isEnabled());
        synchronized (server.db) {
            // The line request's rating goes to the driver's uid, 80003.
            assertEquals("80003", last("carpool_ratings").get("touid").getAsString());
        }
    }

    /** Gives the stars and picks the word at this place on the rating screen, then submits. */
    private static void submit(PingLueActivity rate, int stars, int word) {
        GridView words = rate.findViewById(R.id.gv_pinglei);
        // The words grid fills asynchronously, so picking waits for its adapter.
        waitFor("the words", () -> words.getAdapter() != null);
        ((RatingBar) rate.findViewById(R.id.rb_pingfeng)).setRating(stars);
        // Gives the rating change time to take effect. relayout() then makes the grid create its
        // item views, so getChildAt(word) finds one.
        pass(100);
        relayout(rate.getWindow().getDecorView());
        ((CheckBox) words.getChildAt(word).findViewById(R.id.item_text)).setChecked(true);
        tap(rate, R.id.btn_submit);
    }

    private JsonObject last(String table) {
        synchronized (server.db) {
            // The newest row of the table, read while holding the lock on server.db.
            return server.db.table(table).get(server.db.table(table).size() - 1);
        }
    }

    /** The list of a tab of a carpool or line orders screen (its page shown). */
    private static ListView list(FragmentActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.viewPager_orders);
        // Switches tabs without the scroll animation.
        pager.setCurrentItem(tab, false);
        // The condition holds at once; the wait is used only to let pending work run before the
        // page's fragment is looked up.
        waitFor("idle", () -> true);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        Fragment f = orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager_orders + ":" + tab);
        return f.getView().findViewById(R.id.lv_order);
    }

    /** A row of the list (its first row is a header). */
    private static View row(ListView list, int i) {
        // i + 1 skips the header. A new row view is built with no recycled view, so clicks on it
        // reach the listeners the adapter sets.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static List<String> markers(Activity trace) {
        List<String> shown = new ArrayList<>();
        MapView map = trace.findViewById(R.id.amap);
        // Only the markers on screen are read, as "title@lat,lng".
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            shown.add(m.getTitle() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        Collections.sort(shown);
        return shown;
    }

    /** A request the app's form would send, signed as the user; answers its data.msg. */
    private static String post(String path, JsonObject u, String... form) throws Exception {
        // Every request starts with the user's uid, the token taken from ucode, and the client and
        // device types.
        StringBuilder body = new StringBuilder("uid=" + u.get("uid").getAsString() + "&token="
                + u.get("ucode").getAsString() + "&client_type=2&device_type=1");
        // form holds name and value pairs. Only the values are URL-encoded as UTF-8; an odd count
        // would fail on form[i + 1].
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://v4.courier-app.example/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject answer = new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // The answer must carry status code 10008, and the full answer is shown if it does not.
        assertEquals(answer.toString(), 10008, answer.getAsJsonObject("status").get("code").getAsInt());
        JsonObject data = answer.getAsJsonObject("data");
        // A primitive msg is returned as its string; anything else is returned as its JSON text.
        return data.get("msg").isJsonPrimitive() ? data.get("msg").getAsString() : data.get("msg").toString();
    }
}
