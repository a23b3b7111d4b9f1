/*
 * Builds five orders of one user in different states directly in server.db, then opens each type
 * tab of the orders screen and compares the order numbers listed. order() sets the fields each
 * list and button depends on. These are the status, the paid flag, the courier id, the pickup code
 * and, for delivered orders, a receive time measured against the deadline. The test also opens a
 * waiting order's detail, cancels it from its row, and checks the refund and the not-completed
 * tab. rows() and nums() read what the list adapter renders.
 */
package com.renbevia.tnpd.old.island;

import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewMyOrderListActivity;
import com.renbevia.tnpd.ui.NewMyOrdersActivity;
import com.renbevia.tnpd.ui.NewOrderDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's orders by type (waiting ... not completed), cancelling a waiting one, an order's detail. */
public class OrdersByTypeTest extends IslandTest {

    /** A paid older order of the user in this status; delivered (status 4) this many seconds after its deadline. */
    private JsonObject order(JsonObject u, int status, long lateBy) {
        // Times are in seconds except createTime, which is in milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // One new id serves as both oid and id, and the number shown is "PD" plus that id.
        String id = server.db.newOid();
        JsonObject o = new JsonObject();
        o.addProperty("oid", id);
        o.addProperty("id", id);
        o.addProperty("num", "PD" + id);
        o.addProperty("old", true);
        o.addProperty("uid", u.get("uid").getAsString());
        o.addProperty("phone", u.get("phone").getAsString());
        o.addProperty("car_id", "101");
        o.addProperty("pai_ui", "1");
        o.addProperty("subscription", "1");
        o.addProperty("expenses", "12.00");
        o.addProperty("goods", "文件");
        // The distance is in metres and the detail screen shows it as "2.79km".
        o.addProperty("distance", "2790");
        o.addProperty("allmoney", 12.0);
        // Only cancelled orders (status 6) are unpaid. A courier id is set from status 2 up,
        // except for 6.
        o.addProperty("paid", status != 6);
        o.addProperty("time", now - 3600);
        o.addProperty("createTime", (now - 3600) * 1000);
        o.addProperty("lastest_time_m", now + 1800);
        o.addProperty("lastest_time", now - 600);
        o.addProperty("return_goods_time", 1800);
        o.addProperty("qid", status >= 2 && status != 6 ? "9001" : "");
        o.addProperty("chat", status == 4 ? "1" : "0");
        o.addProperty("status", status);
        o.add("pushed", new JsonArray());
        JsonObject laddr = new JsonObject();
        laddr.addProperty("addr1", "天河城");
        laddr.addProperty("addr2", "3楼");
        laddr.addProperty("city_code", "440106");
        laddr.addProperty("lat", "23.13184");
        laddr.addProperty("lng", "113.32316");
        laddr.addProperty("phone", u.get("phone").getAsString());
        o.add("laddr", laddr);
        JsonObject drop = new JsonObject();
        drop.addProperty("addr1", "广州塔");
        drop.addProperty("addr2", "");
        drop.addProperty("lat", "23.106414");
        drop.addProperty("lng", "113.324553");
        drop.addProperty("phone", "13800138000");
        // The deadline is now - 600, so lateBy -60 means delivery a minute early (on time) and 900
        // means fifteen minutes late (delayed).
        if (status == 4) drop.addProperty("receive_time", now - 600 + lateBy);
        JsonArray raddr = new JsonArray();
        raddr.add(drop);
        o.add("raddr", raddr);
        JsonObject send = new JsonObject();
        // Only a taken order (status 2) has a pickup code, and the not-picked-up list shows it.
        send.addProperty("collect_sms", status == 2 ? "123456" : "");
        send.addProperty("return_sms", "");
        send.addProperty("collect_time", 0);
        o.add("order_send", send);
        // The order goes straight into the shared list, so callers must hold server.db's lock, as
        // the test does.
        server.db.orders.add(o);
        return o;
    }

    private static ListAdapter rows(NewMyOrderListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.lv_order);
        // The list has header views, so the wrapped adapter gives the order rows alone.
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** The order numbers the list shows. */
    private static List<String> nums(NewMyOrderListActivity list) {
        List<String> nums = new ArrayList<>();
        ListAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            nums.add(((TextView) rows.getView(i, null, null).findViewById(R.id.tv_num)).getText().toString());
        }
        return nums;
    }

    private NewMyOrderListActivity open(NewMyOrdersActivity orders, String label) {
        tapText(orders, label);
        // Each tab label starts a new list screen, and settle() lets its loaded rows arrive before
        // they are read.
        NewMyOrderListActivity list = next(orders, NewMyOrderListActivity.class);
        settle();
        return list;
    }

    @Test
    public void ordersByTypeAndCancellingAWaitingOne() {
        // The balance starts at 0, so after the cancel it holds exactly the refunded allmoney of
        // 12.
        JsonObject u = user("13924000801", 0);
        JsonObject waiting;
        JsonObject taken;
        JsonObject onTime;
        JsonObject late;
        JsonObject cancelled;
        synchronized (server.db) {
            waiting = order(u, 1, 0);
            taken = order(u, 2, 0);
            onTime = order(u, 4, -60);
            late = order(u, 4, 900);
            cancelled = order(u, 6, 0);
        }
        NewMyOrdersActivity orders = start(NewMyOrdersActivity.class);

        NewMyOrderListActivity list = open(orders, "未取货");
        // Only the taken order is listed as not picked up, and its row offers cancelling.
        assertEquals("[" + taken.get("num").getAsString() + "]", nums(list).toString());
        View row = rows(list).getView(0, null, null);
        assertEquals("取货码:123456", ((TextView) row.findViewById(R.id.tv_quhuoma)).getText().toString());
        assertEquals("取消订单", ((Button) row.findViewById(R.id.btn_quxiao)).getText().toString());

        assertEquals("[" + onTime.get("num").getAsString() + "]", nums(open(orders, "准时送达")).toString());
        NewMyOrderListActivity lateList = open(orders, "延误送达");
        assertEquals("[" + late.get("num").getAsString() + "]", nums(lateList).toString());
        // On the delayed list the same row button becomes a comment button.
        assertEquals("评论", ((Button) rows(lateList).getView(0, null, null).findViewById(R.id.btn_quxiao)).getText().toString());
        // The returns tab is empty because none of the five orders is a return.
        assertEquals("[]", nums(open(orders, "退货")).toString());

        list = open(orders, "待抢单");
        assertEquals("[" + waiting.get("num").getAsString() + "]", nums(list).toString());
        rows(list).getView(0, null, null).performClick();
        NewOrderDetailActivity detail = next(list, NewOrderDetailActivity.class);
        settle();
        assertEquals(waiting.get("num").getAsString(), text(detail, R.id.tv_num));
        assertEquals("2.79km", text(detail, R.id.tv_jl));

        // The cancel is made from the waiting row, and the list screen finishes after the server
        // confirms it.
        rows(list).getView(0, null, null).findViewById(R.id.btn_quxiao).performClick();
        // A final copy of the reassigned variable is needed for use inside the lambda.
        NewMyOrderListActivity waitingList = list;
        waitFor("the cancel", waitingList::isFinishing);
        assertEquals("成功取消", lastToast());
        synchronized (server.db) {
            // The cancelled order moves to status 6 and its 12.00 goes back to the balance.
            assertEquals(6, waiting.get("status").getAsInt());
            assertEquals(12.0, u.get("balance").getAsDouble(), 0.001);
        }
        List<String> notDone = nums(open(orders, "未完成"));
        assertTrue(notDone.contains(waiting.get("num").getAsString()));
        assertTrue(notDone.contains(cancelled.get("num").getAsString()));
        // The not-completed tab lists the just-cancelled order and the order that was already
        // cancelled, and nothing else.
        assertEquals(2, notDone.size());
    }
}
