/*
 * Opens OrderDetailActivity from the order list for three kinds of order: a help-send order sent
 * through the real screens, a joint-delivery order before and after a driver takes it, and a
 * line-module demand a company carries. Each test waits for the order number to load before
 * reading the screen. switchModule picks a module from the title's drop-down and is also used by
 * the other order tests.
 */
package com.renbevia.tnpd.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An order's detail, per module: its number and time, who took it, the stops, what it carries and costs. */
public class OrderDetailTest extends OrderAppTest {

    /**
     * A help-send order just sent, then taken by a driver: its row opens the detail: the driver's head, pickup then
     * drop with their phones, fare, tip, distance, goods; cancel on the title.
     */
    @Test
    public void takenErrand() throws Exception {
        JsonObject u = signIn("13900130301", "123456");
        // Writes to the server's data are made under its lock, as in every helper here, so the
        // server does not read a half-written user.
        synchronized (server.db) {
            u.addProperty("balance", 50.0);
        }
        MainActivity main = sendHelpSend("银泰", "13700130301");
        // lastOrder keeps the last match in insertion order, so it returns the order sendHelpSend
        // has just placed.
        JsonObject o = lastOrder("13900130301");
        // The host's answer confirms the take went through before the list is opened.
        assertEquals("taken by 13900000201", host("/driver/take?oid=" + o.get("oid").getAsString()));
        OrderActivity orders = ordersFrom(main);
        // Tapping the row itself, not one of its buttons, opens the detail.
        rows(orders, 1).get(0).performClick();
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        // The detail fills in after a request; the order number appearing marks it as loaded.
        waitFor("the detail", () -> text(detail, R.id.tv_oid).equals(o.get("oid").getAsString()));

        assertEquals("取消运单", text(detail, R.id.tv_right));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_right).getVisibility());
        // The driver's head is the first view added to head_view.
        View head = ((ViewGroup) detail.findViewById(R.id.head_view)).getChildAt(0);
        assertEquals("周师傅", text(head, R.id.tv_name));
        assertEquals("4.5分", text(head, R.id.tv_pingfen));
        assertEquals("77单", text(head, R.id.tv_danshu));
        assertEquals("电动车", text(head, R.id.tv_car));
        ListView stops = detail.findViewById(R.id.lv_address);
        assertEquals(2, stops.getAdapter().getCount());
        // The pickup comes from the location fix's place, and the row may add more text after it,
        // hence startsWith.
        assertTrue(text(stops.getAdapter().getView(0, null, stops), R.id.tv_address).startsWith("西湖文化广场"));
        assertEquals("13900130301", text(stops.getAdapter().getView(0, null, stops), R.id.tv_phone));
        assertTrue(text(stops.getAdapter().getView(1, null, stops), R.id.tv_address).startsWith("湖滨银泰in77"));
        assertEquals("13700130301", text(stops.getAdapter().getView(1, null, stops), R.id.tv_phone));
        // The fare is Java's double text plus 元, so a stored 12.0 reads "12.0元".
        assertEquals(o.get("money").getAsDouble() + "元", text(detail, R.id.tv_allmoney));
        assertEquals("0.0元", text(detail, R.id.tv_tip));
        assertTrue(text(detail, R.id.tv_distance).endsWith("km"));
        // The pickup-time row appears once a driver has taken the order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_jie_time).getVisibility());
    }

    /**
     * A joint-delivery order: its waybill number in place of the order number; while it waits, the couriers notified;
     * once taken, the station's head and the courier's.
     */
    @Test
    public void jointWaybill() throws Exception {
        signIn("13900130302", "123456");
        JsonObject o = jointOrder("13900130302", 25.0);
        String lid = o.get("lid").getAsString();
        OrderActivity orders = openOrders();
        switchModule(orders, 2);
        rows(orders, 1).get(0).performClick();
        OrderDetailActivity waiting = next(orders, OrderDetailActivity.class);
        // For a joint order, tv_oid shows the waybill number lid rather than the oid.
        waitFor("the detail", () -> text(waiting, R.id.tv_oid).equals(lid));
        assertEquals("快递单号", text(waiting, R.id.tv_oid_name));
        // The count 2 comes from the pushCount "2" that order() stores.
        assertEquals("已经通知了2位配送员，等待接单中", text(((ViewGroup) waiting.findViewById(R.id.head_view)).getChildAt(0), R.id.tv));
        assertEquals("预计运费", text(waiting, R.id.tv_allmoney_name));
        // The goods text is shown as stored, trailing space included.
        assertEquals("文件 纸箱 ", text(waiting, R.id.tv_goods));

        host("/driver/take?oid=" + o.get("oid").getAsString());
        // A new screen is started from the same intent so that it loads the order again, now
        // taken.
        OrderDetailActivity taken = start(OrderDetailActivity.class, waiting.getIntent());
        waitFor("the detail", () -> text(taken, R.id.tv_oid).equals(lid));
        ViewGroup heads = taken.findViewById(R.id.head_view);
        // Once taken, the station's head comes first and the courier's second.
        assertEquals(2, heads.getChildCount());
        assertEquals("天河共配站", text(heads.getChildAt(0), R.id.tv_qy_name));
        assertEquals("陈师傅", text(heads.getChildAt(1), R.id.tv_name));
        assertEquals(View.VISIBLE, taken.findViewById(R.id.lay_jie_time).getVisibility());
    }

    /** A demand of the line module once a company carries it: the company's head, the goods summary. */
    @Test
    public void lineDemand() {
        signIn("13900130303", "123456");
        JsonObject d = demand("13900130303", 10006, "现在");
        synchronized (server.db) {
            // Status 2 together with companyDetail makes the demand one that a company has taken
            // on.
            d.addProperty("status", 2);
            d.addProperty("money", 260.0);
            JsonObject company = new JsonObject();
            company.addProperty("account", "020-38001300");
            company.addProperty("nickname", "天河共配站");
            company.addProperty("score", 4.7);
            company.addProperty("orderNum", 2810);
            company.addProperty("enterpriseLoaction", "广州市天河区体育西路103号");
            d.add("companyDetail", company);
        }
        OrderActivity orders = openOrders();
        // Index 5 of the module drop-down is the line module.
        switchModule(orders, 5);
        rows(orders, 1).get(0).performClick();
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        waitFor("the detail", () -> text(detail, R.id.tv_oid).equals(d.get("oid").getAsString()));
        View head = ((ViewGroup) detail.findViewById(R.id.head_view)).getChildAt(0);
        assertEquals("天河共配站", text(head, R.id.tv_qy_name));
        assertEquals("广州市天河区体育西路103号", text(head, R.id.tv_qy_address));
        // The fare set above is shown as "运费" followed by the double's text, so 260.0 reads
        // "运费260.0元".
        assertEquals("运费260.0元", text(detail, R.id.tv_money));
        assertEquals("取消运单", text(detail, R.id.tv_right));
    }

    /**
     * Taps the title to open the module dialog, then clicks the item at index on its lv_title
     * list, passing the index as both position and id, with a freshly made item view.
     */
    public static void switchModule(OrderActivity orders, int index) {
        tap(orders, R.id.tv_title);
        ListView modules = dialog().findViewById(R.id.lv_title);
        modules.performItemClick(modules.getAdapter().getView(index, null, modules), index, index);
    }
}
