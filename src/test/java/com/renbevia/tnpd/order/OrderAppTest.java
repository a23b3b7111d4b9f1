package com.renbevia.tnpd.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.StartActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the order tests share: orders held by the server in the documented shape, a driver's host calls, the
 * screens an order list starts, its rows and the latest dialog.
 */
public abstract class OrderAppTest extends AppTest {

    /** A pickup at Tianhe (the tests' location fix) and a drop 3 km east, each with its phone. */
    protected static final double FROM_LAT = 23.13559;
    protected static final double FROM_LNG = 113.335367;

    /**
     * An order of the user as the sending jobs store it (Db's documented shape): waiting for a driver, the fare paid
     * from the balance.
     */
    protected JsonObject order(String phone, int moduleId, int serviceId, double money) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        synchronized (server.db) {
            o.addProperty("oid", server.db.newOid());
            o.addProperty("phone", phone);
            o.addProperty("moduleId", moduleId);
            o.addProperty("serviceId", serviceId);
            o.addProperty("type", serviceId);
            o.addProperty("status", 1);
            o.addProperty("device", 1);
            o.addProperty("createTime", now);
            o.addProperty("creatOrderTime", now);
            o.addProperty("areaCode", "440106");
            o.addProperty("money", money);
            o.addProperty("shipperMoney", money);
            o.addProperty("tip", "0");
            o.addProperty("isOneKey", 0);
            o.addProperty("distance", 3100);
            o.addProperty("latePickTime", now + 3600000);
            o.addProperty("lateInTime", now + 7200000);
            o.addProperty("pushCount", "2");
            JsonArray goods = new JsonArray();
            JsonObject cake = new JsonObject();
            cake.addProperty("code", 101);
            cake.addProperty("name", "蛋糕");
            goods.add(cake);
            o.add("goods", goods);
            o.addProperty("goodsDetails", "小心轻放");
            JsonObject from = new JsonObject();
            from.addProperty("fromSsq", "广东省,广州市,天河区");
            from.addProperty("fromLocation", "天河城");
            from.addProperty("fromAddress", "B1层");
            from.addProperty("fromIphone", phone);
            from.addProperty("fromName", "张先生");
            from.addProperty("fromLat", FROM_LAT);
            from.addProperty("fromLng", FROM_LNG);
            o.add("fromModel", from);
            JsonArray to = new JsonArray();
            JsonObject drop = new JsonObject();
            drop.addProperty("toSsq", "广东省,广州市,天河区");
            drop.addProperty("toLocation", "珠江新城");
            drop.addProperty("toAddress", "花城大道85号");
            drop.addProperty("toIphone", "13700001301");
            drop.addProperty("toName", "李小姐");
            drop.addProperty("toLat", 23.1188);
            drop.addProperty("toLng", 113.3253);
            drop.addProperty("receiveTime", 0);
            to.add(drop);
            o.add("toModel", to);
            server.db.orders.add(o);
        }
        return o;
    }

    /** A joint-delivery order (10003) as its sending job stores it, with its waybill number lid. */
    protected JsonObject jointOrder(String phone, double money) {
        JsonObject o = order(phone, 10003, 1000301, money);
        synchronized (server.db) {
            o.addProperty("lid", "GP" + o.get("oid").getAsString());
            o.addProperty("expectFreight", String.valueOf(money));
            o.addProperty("goodsDetailsLg", "文件 纸箱 ");
            o.addProperty("extraDemand", "上楼");
        }
        return o;
    }

    /** A demand of 10005–10007 as its sending job stores it: asking for quotes, nothing paid yet. */
    protected JsonObject demand(String phone, int moduleId, String pickUp) {
        JsonObject o = order(phone, moduleId, moduleId * 100 + 1, 0);
        synchronized (server.db) {
            o.addProperty("mode", 1);
            o.addProperty("latePickTimeString", pickUp);
            o.addProperty("goodsNewDetails", "家具 2吨3方");
            o.addProperty("carDetails", "厢式货车 4.2米");
            o.addProperty("actionDetails", "需要搬运");
            o.addProperty("goodsWeight", "2");
            o.addProperty("goodsVolume", "3");
            o.addProperty("expectFreight", "300");
        }
        return o;
    }

    /**
     * A help-send order (10001) sent as the user sends it: the start screen, the home screen's "帮我送", the drop
     * searched in the address picker (from the location fix: Hangzhou, whose places the POI search knows), "呼叫".
     * Returns the home screen once it has started the waiting screen (left for {@link #waitNext}).
     */
    protected static MainActivity sendHelpSend(String drop, String phone) {
        System.setProperty("amap.location", "30.275633,120.164773");
        System.setProperty("amap.location.province", "浙江省");
        System.setProperty("amap.location.city", "杭州市");
        System.setProperty("amap.location.district", "拱墅区");
        System.setProperty("amap.location.adcode", "330105");
        System.setProperty("amap.location.poi", "西湖文化广场");
        System.setProperty("amap.location.road", "中山北路");
        System.setProperty("amap.location.street", "中山北路552号");
        System.setProperty("amap.location.address", "浙江省杭州市拱墅区中山北路552号");
        StartActivity start = start(StartActivity.class);
        pass(3500);
        MainActivity main = next(start, MainActivity.class);
        TabLayout modules = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> modules.getTabCount() > 0);
        modules.getTabAt(0).select();
        String moduleTag = "module_0_10001";
        waitFor("module 10001", () -> main.getSupportFragmentManager().findFragmentByTag(moduleTag) != null
                && main.getSupportFragmentManager().findFragmentByTag(moduleTag).getView() != null);
        Fragment module = main.getSupportFragmentManager().findFragmentByTag(moduleTag);
        ((TabLayout) module.getView().findViewById(R.id.tabLayoutChild)).getTabAt(0).select();
        waitFor("帮我送", () -> module.getChildFragmentManager().findFragmentByTag("帮我送") != null
                && module.getChildFragmentManager().findFragmentByTag("帮我送").getView() != null);
        View form = module.getChildFragmentManager().findFragmentByTag("帮我送").getView();

        ListView route = form.findViewById(R.id.lv_address);
        route.getChildAt(1).findViewById(R.id.lay_address).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        AddressSelectActivity picker = start(AddressSelectActivity.class, asked.intent);
        type(picker, R.id.et_search, drop);
        pass(900);
        ListView hits = picker.findViewById(R.id.lv_search);
        waitFor("places", () -> hits.getAdapter().getCount() > 0);
        hits.performItemClick(null, 0, 0);
        type(picker, R.id.et_phone, phone);
        tap(picker, R.id.btn_commit);
        shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TextView price = form.findViewById(R.id.tv_price);
        waitFor("the price", () -> !price.getText().toString().equals("--"));
        form.findViewById(R.id.btn_call).performClick();
        waitFor("the order sent", () -> {
            for (Intent i = shadowOf(main).peekNextStartedActivity(); i != null; i = shadowOf(main).peekNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(OrderQiangDanActivity.class.getName())) {
                    return true;
                }
                shadowOf(main).getNextStartedActivity();
            }
            return false;
        });
        return main;
    }

    /** The latest order the server holds for the phone. */
    protected JsonObject lastOrder(String phone) {
        synchronized (server.db) {
            JsonObject last = null;
            for (JsonObject o : server.db.orders) {
                if (o.get("phone").getAsString().equals(phone)) last = o;
            }
            return last;
        }
    }

    /** The home screen, then the drawer's "my orders": the order screen of the first module (同城配送, 10001). */
    protected static OrderActivity openOrders() {
        LocalParameter.getInstance().putAdCode("440106").commit();
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> tabs.getTabCount() > 0);
        return ordersFrom(main);
    }

    /** The home screen's drawer entry "my orders". */
    public static OrderActivity ordersFrom(MainActivity main) {
        tap(main, R.id.order);
        return waitNext(main, OrderActivity.class);
    }

    /** Waits until the visible tab's list holds this many rows, and returns their views. */
    public static List<View> rows(OrderActivity orders, int count) {
        RecyclerView rv = list(orders);
        waitFor(count + " rows", () -> rv.getAdapter().getItemCount() == count);
        return rows(rv);
    }

    /** Waits until the activity has started the given screen (after a request's answer) and starts it for real. */
    protected static <T extends Activity> T waitNext(Activity from, Class<T> type) {
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent i;
            // screens started before it (e.g. for a result) are passed over
            while ((i = shadowOf(from).peekNextStartedActivity()) != null
                    && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                shadowOf(from).getNextStartedActivity();
            }
            return i != null;
        });
        return next(from, type);
    }

    /** The status tabs (ViewPager) of the module the order screen shows. */
    protected static ViewPager pager(FragmentActivity orders) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.vp_order) != null) {
                return f.getView().findViewById(R.id.vp_order);
            }
        }
        throw new AssertionError("no order tabs");
    }

    /** The list (RecyclerView) of the order screen's visible tab. */
    protected static RecyclerView list(FragmentActivity orders) {
        ViewPager pager = pager(orders);
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return tab.getView().findViewById(R.id.rv);
    }

    /** Shows the tab of this index in the order screen. */
    protected static void tab(FragmentActivity orders, int index) {
        pager(orders).setCurrentItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out and returns its rows' views. */
    protected static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /** Taps a view of a row (or any view group). */
    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected JsonObject stored(String oid) {
        synchronized (server.db) {
            return server.db.order(oid);
        }
    }
}
