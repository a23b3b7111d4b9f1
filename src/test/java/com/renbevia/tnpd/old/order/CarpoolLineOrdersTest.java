/*
 * Posts carpool and line requests to the server as the main map's forms post them, then checks the
 * order screens. It covers the tab lists and paging, the detail screen, cancelling with its
 * refund, and the line route with the pickup code. auth prepends the session fields to each form.
 * list() pages the ViewPager to a tab and finds that tab's ListView through the fragment tag
 * FragmentPagerAdapter gives it. Host calls such as host and post drive the server, and
 * lineRequest reads its stored line rows back.
 */
package com.renbevia.tnpd.old.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewOrderLingTraceActivity;
import com.renbevia.tnpd.ui.OrderLingFragmentDetailActivity;
import com.renbevia.tnpd.ui.OrderShunFragmentDetailActivity;
import com.renbevia.tnpd.ui.OrdersLingDanActivity;
import com.renbevia.tnpd.ui.OrdersShunFengActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The carpool and line requests (posted as the main map posts them): lists, detail, cancel, tracking. */
public class CarpoolLineOrdersTest extends OldOrderTest {

    @Test
    public void carpoolRequestsListedCancelledAndShown() throws Exception {
        // The user starts with a balance of 500; the check at the end relies on it.
        JsonObject u = user("13750000601", 500, 0);
        String first = carpool(u, "广州塔", "120");
        String second = carpool(u, "广州东站", "90");
        OrdersShunFengActivity orders = start(OrdersShunFengActivity.class);
        ListView all = list(orders, 0);
        // Every count below is the requests plus 2, the extra items the list's adapter adds beyond
        // the rows.
        waitFor("all requests", () -> all.getAdapter().getCount() == 2 + 2);
        assertEquals("[待接单, 待接单]", OrderListTest.column(all, R.id.tv_zhuangtai).toString());
        // Row 0 is the later request, 广州东站 at fare 90, so the list shows the newest first; a fare
        // of "90" shows as "90.0".
        assertEquals("广州东站", ((TextView) OrderListTest.row(all, 0).findViewById(R.id.tv_d_address)).getText().toString());
        assertEquals("运费:90.0元", ((TextView) OrderListTest.row(all, 0).findViewById(R.id.tv_yufei)).getText().toString());

        // Row 1 is the first request; its detail number is "SF" plus its id.
        OrderListTest.row(all, 1).performClick();
        OrderShunFragmentDetailActivity detail = next(orders, OrderShunFragmentDetailActivity.class);
        waitFor("the detail", () -> ("SF" + first).equals(text(detail, R.id.tv_bianhao)));
        assertEquals("待接单", text(detail, R.id.tv_zhuangtai));
        assertEquals("广州塔", text(detail, R.id.tv_d_address));
        assertEquals("小货车", text(detail, R.id.tv_chexing));
        assertEquals("日用品", text(detail, R.id.tv_pinglei));
        assertEquals("120.0元", text(detail, R.id.tv_yufei));

        ListView waiting = list(orders, 1);
        waitFor("waiting requests", () -> waiting.getAdapter().getCount() == 2 + 2);
        // Row 0 of the waiting tab is the fare-90 request; after its cancel, 120 is the only fare
        // still taken, which the balance check expects.
        OrderListTest.row(waiting, 0).findViewById(R.id.btn_quxiao).performClick();
        // The screen finishes after a cancel, so a new one is started to read the cancelled tab.
        waitFor("the answer", orders::isFinishing);
        assertEquals("取消订单成功", lastToast());
        OrdersShunFengActivity again = start(OrdersShunFengActivity.class);
        // Tab 5 lists the cancelled requests.
        ListView cancelled = list(again, 5);
        waitFor("cancelled requests", () -> cancelled.getAdapter().getCount() == 1 + 2);
        assertEquals("已取消", ((TextView) OrderListTest.row(cancelled, 0).findViewById(R.id.tv_zhuangtai)).getText().toString());
        synchronized (server.db) {
            assertEquals(500 - 120, u.get("balance").getAsDouble(), 0.001);
        }
        // The second post must also have answered an id.
        assertEquals(second.isEmpty(), false);
    }

    /** 23 requests come ten a page: each scroll to the end brings the next page, until all 23 show. */
    @Test
    public void carpoolRequestsPageOn() throws Exception {
        JsonObject u = user("13750000603", 500, 0);
        // 23 requests at fare 10 cost 230, inside the balance of 500.
        for (int i = 0; i < 23; i++) carpool(u, "广州塔", "10");
        ListView all = list(start(OrdersShunFengActivity.class), 0);
        waitFor("the first page", () -> all.getAdapter().getCount() == 10 + 2);
        scrollToEnd(all);
        // Ten a page: 10 + 2, then 20 + 2, then the last three make 23 + 2.
        waitFor("the second page", () -> all.getAdapter().getCount() == 20 + 2);
        scrollToEnd(all);
        waitFor("the third page", () -> all.getAdapter().getCount() == 23 + 2);
    }

    @Test
    public void lineRequestTakenAndTracked() throws Exception {
        JsonObject u = user("13750000602", 2000, 0);
        // Posts a line request for the next day from Guangzhou to Shanghai; the server answers its
        // id in data.msg.
        String id = post("line/add_goodser_line", auth(u, "start_address", "天河城", "start_province", "广东省",
                "start_city", "广州市", "start_area", "天河区", "start_area_code", "440106", "start_lat", "23.13184",
                "start_lon", "113.32316", "start_phone", "13800005555", "end_address", "人民广场", "end_province", "上海市",
                "end_city", "上海市", "end_area", "黄浦区", "end_area_code", "310101", "end_lat", "31.230416",
                "end_lon", "121.473701", "end_phone", "13900005555", "send_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400),
                "goods_type", "服饰", "type_remark", "", "weight", "0.2", "bulk", "1", "weight_unit", "2", "nums", "10",
                "ins_account", "0", "ins_fee", "0", "other_service", "", "is_book", "1"))
                .getAsJsonObject("data").get("msg").getAsString();
        // Assigns driver 5001 with no extra cost, then a host call marks the request taken, so it
        // shows as waiting for pickup.
        post("line/config_driver", auth(u, "id", id, "driver_id", "5001", "pay_type", "1", "account", "0", "fee", "0", "dk_account", "0"));
        host("/old/line/take?id=" + id);

        OrdersLingDanActivity orders = start(OrdersLingDanActivity.class);
        ListView all = list(orders, 0);
        waitFor("all requests", () -> all.getAdapter().getCount() == 1 + 2);
        android.view.View row = OrderListTest.row(all, 0);
        assertEquals("待取货", ((TextView) row.findViewById(R.id.tv_zhuangtai)).getText().toString());
        // The pickup code is read from the server's stored row, since the test cannot know it in
        // advance.
        String code = lineRequest(id).get("take_code").getAsString();
        assertEquals("取货码：" + code, ((TextView) row.findViewById(R.id.tv_quhuoma)).getText().toString());

        row.findViewById(R.id.btn_lujing).performClick();
        NewOrderLingTraceActivity trace = next(orders, NewOrderLingTraceActivity.class);
        // Three markers: the pickup and delivery points the request was posted with, plus the
        // courier's position.
        waitFor("the route", () -> OrderListTest.markers(trace).size() == 3);
        assertEquals("[发货位置@23.13184,113.32316, 送达位置@31.230416,121.473701, 途鸟位置@23.165,113.27]",
                OrderListTest.markers(trace).toString());

        row.performClick();
        OrderLingFragmentDetailActivity detail = next(orders, OrderLingFragmentDetailActivity.class);
        waitFor("the detail", () -> ("ZX" + id).equals(text(detail, R.id.tv_bianhao)));
        assertEquals("待取货", text(detail, R.id.tv_zhuangtai));
        assertEquals("专线", text(detail, R.id.tv_chexing));
        assertEquals("广州市天河区-天河城", text(detail, R.id.tv_f_address));
        assertEquals("取货码：" + code, text(detail, R.id.tv_quhuoma));
    }

    /** A carpool request posted as the carpool form posts it, from the fix to the place; answers its id. */
    private static String carpool(JsonObject u, String to, String fare) throws Exception {
        // The fix is the start, the place is the end, pickup is two hours ahead and the fare is
        // both expenses and total; the server answers the new id in data.msg.
        return post("carpool/goodser_add", auth(u, "start_address", "天河城", "start_city_code", "440106",
                "start_lon", "113.32316", "start_lat", "23.13184", "start_phone", "13800006666", "end_address", to,
                "end_city_code", "440106", "end_lon", "113.324553", "end_lat", "23.106414", "end_phone", "13900006666",
                "send_time", String.valueOf(System.currentTimeMillis() / 1000 + 7200), "goods_type", "日用品",
                "car_type", "3101", "car_width", "2.7米", "weight", "0.5", "bulk", "1", "weight_unit", "2", "nums", "3",
                "other_remark", "", "other_service", "", "ins_account", "0", "ins_fee", "0", "expenses", fare,
                "dk_account", "0", "is_account", "1", "total_account", fare, "pay_type", "1", "fee", "0"))
                .getAsJsonObject("data").get("msg").getAsString();
    }

    private static String[] auth(JsonObject u, String... form) {
        // The eight session entries go first, then the form pairs; a form of 2 entries gives an
        // array of 10.
        String[] all = new String[form.length + 8];
        String[] a = {"uid", u.get("uid").getAsString(), "token", u.get("ucode").getAsString(), "client_type", "2", "device_type", "1"};
        System.arraycopy(a, 0, all, 0, 8);
        System.arraycopy(form, 0, all, 8, form.length);
        return all;
    }

    private JsonObject lineRequest(String id) {
        synchronized (server.db) {
            for (JsonObject g : server.db.table("line")) {
                // Returns a deep copy so the caller reads it after the lock is released; null when
                // no line row has the id.
                if (g.get("id").getAsString().equals(id)) return g.deepCopy();
            }
        }
        return null;
    }

    /** The list of a tab of a carpool or line orders screen (its page shown). */
    static ListView list(FragmentActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.viewPager_orders);
        // The page is selected first, without animation, so its fragment and view exist before the
        // lookup.
        pager.setCurrentItem(tab, false);
        waitFor("idle", () -> true);
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager's id plus ":"
        // plus the position.
        Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_orders + ":" + tab);
        return f.getView().findViewById(R.id.lv_order);
    }
}
