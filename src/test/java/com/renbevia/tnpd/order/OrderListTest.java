package com.renbevia.tnpd.order;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import java.util.List;

import xw.library.view.refresh.SwipeToLoadLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My orders by module and status, a page of five at a time. */
public class OrderListTest extends OrderAppTest {

    /**
     * A help-send order just sent and an older one a driver took: the drawer's "my orders" shows both, the newest
     * first, each with what the user needs (route, goods, fare, the driver once one took it); the status tabs show
     * their own orders only.
     */
    @Test
    public void ordersByStatus() throws Exception {
        JsonObject u = signIn("13900130101", "123456");
        synchronized (server.db) {
            u.addProperty("balance", 50.0);
        }
        JsonObject taken = order("13900130101", 10001, 1000103, 18.5);
        host("/driver/take?oid=" + taken.get("oid").getAsString());
        order("13900130102", 10001, 1000101, 30.0);
        MainActivity main = sendHelpSend("银泰", "13700130101");
        JsonObject sent = lastOrder("13900130101");

        OrderActivity orders = ordersFrom(main);
        assertEquals("同城配送", text(orders, R.id.tv_title));
        List<View> rows = rows(orders, 2);
        View first = rows.get(0);
        assertEquals("西湖文化广场", text(first, R.id.tv_address_from).substring(0, 6));
        assertTrue(text(first, R.id.tv_address_to).startsWith("湖滨银泰in77"));
        assertEquals("帮送", text(first, R.id.tv_tab));
        assertEquals(sent.get("money").getAsDouble() + "元", text(first, R.id.tv_money));
        assertEquals(View.GONE, first.findViewById(R.id.lay_driver).getVisibility());
        assertEquals("取消运单", text(first, R.id.tv_tab3));
        View second = rows.get(1);
        assertEquals("帮取", text(second, R.id.tv_tab));
        assertEquals("蛋糕", text(second, R.id.tv_goods));
        assertEquals("18.5元", text(second, R.id.tv_money));
        assertEquals("李师傅", text(second, R.id.tv_name));
        assertEquals("电动车", text(second, R.id.tv_car));

        tab(orders, 1);
        assertEquals(sent.get("money").getAsDouble() + "元", text(rows(orders, 1).get(0), R.id.tv_money));
        tab(orders, 2);
        View pickUp = rows(orders, 1).get(0);
        assertEquals("18.5元", text(pickUp, R.id.tv_money));
        assertEquals("路径跟踪", text(pickUp, R.id.tv_tab1));
        tab(orders, 4);
        rows(orders, 0);
    }

    /** Five orders a page: pulling up at the end loads the next page, and after the last one says all are loaded. */
    @Test
    public void paged() {
        signIn("13900130103", "123456");
        for (int i = 0; i < 7; i++) order("13900130103", 10001, 1000101, 10 + i);
        OrderActivity orders = openOrders();
        rows(orders, 5);
        SwipeToLoadLayout swipe = list(orders).getRootView().findViewById(R.id.refresh);
        swipe.setLoadingMore(true);
        rows(orders, 7);
        assertEquals("16.0元", text(rows(list(orders)).get(0), R.id.tv_money));
        swipe.setLoadingMore(true);
        assertEquals("已经加载全部数据", lastToast());
    }

    /** The title's drop-down switches to another module: a demand module's orders in their own rows; none is an empty list. */
    @Test
    public void otherModules() {
        signIn("13900130104", "123456");
        demand("13900130104", 10006, "现在");
        OrderActivity orders = openOrders();
        rows(orders, 0);
        tap(orders, R.id.tv_title);
        ListView modules = dialog().findViewById(R.id.lv_title);
        assertEquals("零担专线", modules.getAdapter().getItem(5));
        modules.performItemClick(modules.getAdapter().getView(5, null, modules), 5, 5);
        assertEquals("零担专线", text(orders, R.id.tv_title));
        View row = rows(orders, 1).get(0);
        assertEquals("现在取货", text(row, R.id.tv_time));
        assertEquals("家具 2吨3方", text(row, R.id.tv_goods));
        assertEquals("报价进行中", text(row, R.id.tv_in));
        assertEquals("取消询价", text(row, R.id.tv_tab2));
    }

    /** A 快递宝 order a carrier company has taken before it names a courier: its row shows the company. */
    @Test
    public void expressTakenByCompany() {
        signIn("13900130105", "123456");
        JsonObject o = order("13900130105", 10004, 1000401, 12.0);
        synchronized (server.db) {
            o.addProperty("status", 2);
            JsonObject company = new JsonObject();
            company.addProperty("account", "95338");
            company.addProperty("nickname", "顺丰速运");
            company.addProperty("face", "https://sapi.freight.example/files/joint/ems-sf.png");
            o.add("companyDetail", company);
        }
        OrderActivity orders = openOrders();
        OrderDetailTest.switchModule(orders, 3);
        View row = rows(orders, 1).get(0);
        assertEquals("顺丰速运", text(row, R.id.tv_name));
        assertEquals("", text(row, R.id.tv_car));
    }
}
