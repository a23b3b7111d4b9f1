/*
 * Tests the orders screen (NewOrdersActivity) against orders set up on the server. Orders are
 * created through placed(), then moved along by host calls that take, pick up, deliver or locate
 * them. The screen's ViewPager tabs are read through list(), and their rows through row() and
 * column(). These tests use tab 0 for all orders, 1 for waiting, 2 for to pick up, 3 for on the
 * way and 5 for returned. Each tab's adapter holds two rows besides the orders, and row() skips
 * the leading header. Server state is read back with order() under the server.db lock.
 */
package com.renbevia.tnpd.old.order;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewOrderTraceActivity;
import com.renbevia.tnpd.ui.NewOrdersActivity;
import com.renbevia.tnpd.ui.OrderFragmentDetailActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The city orders by status, paged; an order's detail; cancelling or returning from the list; tracking. */
public class OrderListTest extends OldOrderTest {

    @Test
    public void ordersByStatusFromTheMainMap() throws Exception {
        // A balance of 200 covers all four fares (12.5 + 10 + 11 + 10.5 = 44).
        JsonObject u = user("13750000301", 200, 0);
        String waiting = placed(u, "广州塔", 23.106414, 113.324553, "12.5");
        String taken = placed(u, "正佳广场", 23.13216, 113.32795, "10.0");
        // Only taken, not picked up, so this order belongs in the to-pick-up tab.
        host("/old/take?order=" + taken + "&courier=9001");
        // Taken and picked up but not delivered, which on the server is status 3.
        String onTheWay = carried(placed(u, "广州东站", 23.15053, 113.32503, "11.0"), "9002", false);
        String done = carried(placed(u, "花城广场", 23.11868, 113.32417, "10.5"), "9001", true);

        PaidanMainActivity map = openMap();
        // Calls the map's order handler directly, passing no view.
        map.onOrder(null);
        NewOrdersActivity orders = next(map, NewOrdersActivity.class);
        ListView all = list(orders, 0);
        // Four orders plus the two extra rows.
        waitFor("all orders", () -> all.getAdapter().getCount() == 4 + 2);
        // The order placed last, the delivered one, comes first, so the statuses read in the
        // reverse of placing order.
        assertEquals("[已完成, 送货中, 待取货, 待接单]", column(all, R.id.tv_zhuangtai).toString());
        // Row 3 is the oldest order, the waiting one to 广州塔 with a fare of 12.5; its pickup comes
        // from the fix that user() set.
        View row = row(all, 3);
        assertEquals("天河城  天河路天河路208号", ((TextView) row.findViewById(R.id.tv_f_address)).getText().toString());
        assertEquals("广州塔  广州塔", ((TextView) row.findViewById(R.id.tv_d_address)).getText().toString());
        assertEquals("运费:12.5元", ((TextView) row.findViewById(R.id.tv_yufei)).getText().toString());
        assertEquals("小件", ((TextView) row.findViewById(R.id.tv_chexing)).getText().toString());
        assertEquals("取消等待", ((TextView) row.findViewById(R.id.btn_quxiao)).getText().toString());
        // The delivered order offers a review in place of cancelling.
        assertEquals("评论", ((TextView) row(all, 0).findViewById(R.id.btn_quxiao)).getText().toString());

        ListView toPickUp = list(orders, 2);
        waitFor("orders to pick up", () -> toPickUp.getAdapter().getCount() == 1 + 2);
        // The pickup code shown in the row must match the collect_sms code the server generated
        // for the taken order.
        assertEquals("取货码：" + order(taken).getAsJsonObject("order_send").get("collect_sms").getAsString(),
                ((TextView) row(toPickUp, 0).findViewById(R.id.tv_quhuoma)).getText().toString());

        // the order's detail: the courier, the stops, the fare
        row(toPickUp, 0).performClick();
        OrderFragmentDetailActivity detail = next(orders, OrderFragmentDetailActivity.class);
        // The detail loads asynchronously; the courier's name appearing shows the data has
        // arrived.
        waitFor("the detail", () -> "李师傅".equals(text(detail, R.id.tv_name)));
        assertEquals(order(taken).get("num").getAsString(), text(detail, R.id.tv_bianhao));
        assertEquals("文件", text(detail, R.id.tv_pinglei));
        assertEquals("10.0", text(detail, R.id.tv_yufei_zongji));
        ListView stops = detail.findViewById(R.id.lv_addres);
        // Two stops: the pickup and the single drop-off.
        assertEquals(2, stops.getAdapter().getCount());
        detail.onTaZhuYe(null);
        // The courier's page is started with the id of courier 9001, who took this order.
        assertEquals("9001", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));

        // a waiting order's detail: how many couriers were told
        row(all, 3).performClick();
        OrderFragmentDetailActivity waits = next(orders, OrderFragmentDetailActivity.class);
        // The notice text is filled after loading, so the test waits for its prefix before
        // checking the full text.
        waitFor("the detail", () -> text(waits, R.id.tv_daiqiangdan).startsWith("已经通知了"));
        // The count in the notice is the number of couriers the order was pushed to.
        assertEquals("已经通知了3位飞羽，等待抢单中...", text(waits, R.id.tv_daiqiangdan));
        assertEquals(View.GONE, waits.findViewById(R.id.lay_qrab).getVisibility());
        // The server holds status 3 on the way, 4 delivered and 1 waiting.
        assertEquals(order(onTheWay).get("status").getAsInt(), 3);
        assertEquals(order(done).get("status").getAsInt(), 4);
        assertEquals(order(waiting).get("status").getAsInt(), 1);
    }

    @Test
    public void tenAPageAndAnEmptyTab() throws Exception {
        JsonObject u = user("13750000302", 500, 0);
        // Twelve orders with fares 10 through 21; the last one placed costs 21.
        for (int i = 0; i < 12; i++) placed(u, "广州塔" + i, 23.106414, 113.324553, String.valueOf(10 + i));
        NewOrdersActivity orders = start(NewOrdersActivity.class);
        ListView all = list(orders, 0);
        // The first page holds ten orders.
        waitFor("the first page", () -> all.getAdapter().getCount() == 10 + 2);
        // Newest first, so row 0 is the twelfth order, with a fare of 21.
        assertEquals("运费:21元", ((TextView) row(all, 0).findViewById(R.id.tv_yufei)).getText().toString());
        scrollToEnd(all);
        waitFor("the second page", () -> all.getAdapter().getCount() == 12 + 2);
        // Row 11 is the first order placed, with a fare of 10.
        assertEquals("运费:10元", ((TextView) row(all, 11).findViewById(R.id.tv_yufei)).getText().toString());
        scrollToEnd(all);
        // A third scroll finds nothing more to load and shows a toast instead.
        assertEquals("已经没有更多数据了", lastToast());

        // nothing being delivered: the tab is empty
        ListView onTheWay = list(orders, 3);
        // Gives the tab time to request its orders before the count is read; an empty tab offers
        // no change to wait for.
        pass(500);
        waitFor("idle", () -> true);
        // Only the two extra rows, with no orders.
        assertEquals(0 + 2, onTheWay.getAdapter().getCount());
    }

    @Test
    public void cancelOrReturnFromTheLists() throws Exception {
        JsonObject u = user("13750000303", 100, 0);
        String taken = placed(u, "正佳广场", 23.13216, 113.32795, "10.0");
        host("/old/take?order=" + taken + "&courier=9001");
        String onTheWay = carried(placed(u, "广州东站", 23.15053, 113.32503, "11.0"), "9002", false);
        String waiting = placed(u, "广州塔", 23.106414, 113.324553, "12.0");
        synchronized (server.db) {
            // Each placed order is paid upfront: 100 − (10 + 11 + 12) = 67.
            assertEquals(100 - 33, u.get("balance").getAsDouble(), 0.001);
        }

        NewOrdersActivity orders = start(NewOrdersActivity.class);
        ListView toPickUp = list(orders, 2);
        waitFor("orders to pick up", () -> toPickUp.getAdapter().getCount() == 1 + 2);
        row(toPickUp, 0).findViewById(R.id.btn_quxiao).performClick();
        // Confirms the cancel dialog.
        tapDialog(R.id.btn_ok);
        // The orders screen finishes once the server has answered.
        waitFor("the answer", orders::isFinishing);
        assertEquals("取消订单成功,请到未完成订单查看", lastToast());
        assertEquals(6, order(taken).get("status").getAsInt());

        // A fresh screen is needed because the previous one has finished.
        orders = start(NewOrdersActivity.class);
        ListView onTheWayList = list(orders, 3);
        waitFor("orders on the way", () -> onTheWayList.getAdapter().getCount() == 1 + 2);
        assertEquals("返回货物", ((TextView) row(onTheWayList, 0).findViewById(R.id.btn_quxiao)).getText().toString());
        row(onTheWayList, 0).findViewById(R.id.btn_quxiao).performClick();
        tapDialog(R.id.btn_ok);
        // orders is reassigned, so the lambda needs an effectively final copy.
        NewOrdersActivity returning = orders;
        waitFor("the answer", returning::isFinishing);
        assertEquals("返回货物成功,请到退货中订单查看", lastToast());
        JsonObject back = order(onTheWay);
        // Status 5 is returning.
        assertEquals(5, back.get("status").getAsInt());

        orders = start(NewOrdersActivity.class);
        ListView returned = list(orders, 5);
        waitFor("returned orders", () -> returned.getAdapter().getCount() == 1 + 2);
        // A returned order shows its return code (return_sms) in the field that otherwise shows
        // the pickup code.
        assertEquals("退货码：" + back.getAsJsonObject("order_send").get("return_sms").getAsString(),
                ((TextView) row(returned, 0).findViewById(R.id.tv_quhuoma)).getText().toString());
        ListView waits = list(orders, 1);
        waitFor("waiting orders", () -> waits.getAdapter().getCount() == 1 + 2);
        // A waiting order is cancelled without a confirm dialog.
        row(waits, 0).findViewById(R.id.btn_quxiao).performClick();
        NewOrdersActivity cancelling = orders;
        waitFor("the answer", cancelling::isFinishing);
        assertEquals("成功取消", lastToast());
        assertEquals(6, order(waiting).get("status").getAsInt());
        // the taken and the waiting orders were refunded; the returned one is paid for
        synchronized (server.db) {
            // 67 + 10 + 12 = 89.
            assertEquals(100 - 11, u.get("balance").getAsDouble(), 0.001);
        }
    }

    @Test
    public void trackingTheCourierOnTheMap() throws Exception {
        JsonObject u = user("13750000304", 100, 0);
        String id = carried(placed(u, "广州东站", 23.15053, 113.32503, "11.0"), "9001", false);
        // Reports courier 9001's position, which becomes the courier marker.
        host("/old/locate?courier=9001&lat=23.1412&lng=113.3301");
        NewOrdersActivity orders = start(NewOrdersActivity.class);
        ListView onTheWay = list(orders, 3);
        waitFor("orders on the way", () -> onTheWay.getAdapter().getCount() == 1 + 2);
        row(onTheWay, 0).findViewById(R.id.btn_lujing).performClick();
        NewOrderTraceActivity trace = next(orders, NewOrderTraceActivity.class);
        // Three markers: pickup, drop-off and courier.
        waitFor("the route", () -> markers(trace).size() == 3);
        // The pickup uses the fix from user(), the drop-off uses the coordinates given to
        // placed(), and the courier uses the coordinates given to locate.
        assertEquals("[发货位置@23.13559,113.335367, 送达位置@23.15053,113.32503, 途鸟位置@23.1412,113.3301]",
                markers(trace).toString());
        assertEquals(3, order(id).get("status").getAsInt());
    }

    /** The list of a tab of the orders screen (its page shown). */
    static ListView list(NewOrdersActivity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.viewPager_orders);
        // Switches without smooth scrolling so the page is current right away.
        pager.setCurrentItem(tab, false);
        // Lets the pager create the page's fragment before it is looked up.
        waitFor("idle", () -> true);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds the tab's fragment.
        Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_orders + ":" + tab);
        return f.getView().findViewById(R.id.lv_order);
    }

    /** A row of the list (its first row is a header). */
    static View row(ListView list, int i) {
        // i + 1 skips the header, so i counts orders from 0.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Stops two short of the adapter count so only order rows are read.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Lists every on-screen marker of the trace map as title@latitude,longitude.
     */
    static List<String> markers(android.app.Activity trace) {
        List<String> shown = new ArrayList<>();
        com.amap.api.maps2d.MapView map = trace.findViewById(R.id.amap);
        for (com.amap.api.maps2d.model.Marker m : map.getMap().getMapScreenMarkers()) {
            shown.add(m.getTitle() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        // Sorting makes the result independent of the order the map added the markers in.
        java.util.Collections.sort(shown);
        return shown;
    }
}
