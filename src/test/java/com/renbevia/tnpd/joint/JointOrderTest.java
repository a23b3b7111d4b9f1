/*
 * Places city joint-delivery orders from the home screen's module page and checks what the test
 * server stores and charges. sendJointOrder walks the happy path: three drop points, goods and
 * demand screens answered back to the page, the price and the rules link, then sending, which
 * creates a paid order and deducts the balance. mistakesAndLowBalance hits each refusal in turn
 * and ends at the pay dialog with no order stored. The helpers set the drop-point count through
 * its dialog, read orders directly from the server's database, and dig the banner's ViewPager out
 * of its view tree.
 */
package com.renbevia.tnpd.joint;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.ChengShiGongPeiDemandActivity;
import com.renbevia.tnpd.activity.view.ChengShiGongPeiGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.WebViewActivity;
import com.renbevia.tnpd.fragment.base.MoreModuleFragment;
import com.renbevia.tnpd.fragment.view.ChengShiGongPeiFragment;
import com.renbevia.tnpd.order.OrderAppTest;
import com.renbevia.tnpd.order.OrderDetailTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xw.library.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A city joint-delivery order (module 10003): goods, demands, the price, sending it to the couriers. */
public class JointOrderTest extends JointTest {

    @Test
    public void sendJointOrder() {
        JsonObject user = signIn("13911000001", "123456");
        // The balance is set on the user object returned by signIn; the send's deduction later
        // shows up on this same object.
        user.addProperty("balance", 100.0);
        MainActivity main = home();
        MoreModuleFragment module = module(main, "城市共配");
        ChengShiGongPeiFragment page = child(module, 0);
        settle();
        // The pager sits somewhere inside the banner view, so it is found by searching the tree.
        ViewPager banner = findPager(page.getView().findViewById(R.id.banner));
        assertEquals(2, banner.getAdapter().getCount());

        // Three drop points instead of single addresses.
        dropPoints(page, "3");

        // One-slot array that nextForResult fills with the request intent, so answer can deliver
        // the screen's result back to main; the demand screen later reuses and overwrites it.
        Intent[] started = new Intent[1];
        tap(page.getView(), R.id.tv_goods);
        ChengShiGongPeiGoodsActivity goods = nextForResult(main, ChengShiGongPeiGoodsActivity.class, started);
        settle();
        tapText(goods.findViewById(R.id.gv_goods), "日用百货");
        tapText(goods.findViewById(R.id.gv_pack), "纸箱");
        type(goods, R.id.et_total, "3");
        type(goods, R.id.et_weight, "8");
        // The volume choices load asynchronously; tapping the field before volumeList is set would
        // leave nothing to pick.
        waitFor("volumes", () -> field(goods, "volumeList") != null);
        tap(goods, R.id.et_volume);
        // The choices appear in a popup window, reached as the latest popup the application shadow
        // recorded.
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        // Position 2 is the 0.5 entry; no item view is passed.
        lv.performItemClick(null, 2, 2);
        assertEquals("0.5", text(goods, R.id.et_volume));
        tap(goods, R.id.btn_queRen);
        answer(goods, main, started[0]);
        // The summary joins goods type, packing, weight, volume and piece count in that order.
        assertEquals("日用百货 纸箱 8公斤0.5方3件", text(page.getView(), R.id.tv_goods));
        // 12 yuan for the first 5 kg, 1.5 for each of 3 more, 1 for each of 2 more pieces.
        waitFor("price", () -> text(page.getView(), R.id.tv_price).contains("18.5"));
        // The pricing rules of the sender's area.
        tap(page.getView(), R.id.tv_guiZe);
        Intent rules = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        // The rules link must carry the sender's area code and coordinates plus a device flag; the
        // URL itself is the failure message.
        assertTrue(rules.getStringExtra("url"), rules.getStringExtra("url").contains("areaCode=440106&lat=23.13559&lng=113.335367&device=1"));

        tap(page.getView(), R.id.tv_demand);
        ChengShiGongPeiDemandActivity demand = nextForResult(main, ChengShiGongPeiDemandActivity.class, started);
        settle();
        tapText(demand.findViewById(R.id.gv_demand), "需要回单");
        type(demand, R.id.et_hint, "放前台");
        tap(demand, R.id.btn_queRen);
        answer(demand, main, started[0]);
        assertEquals("需要回单 放前台", text(page.getView(), R.id.tv_demand));

        tap(page.getView(), R.id.btn_call);
        // The order lands in the server's database before the waiting screen starts, so the
        // database is awaited first.
        waitFor("order", () -> findOrder("13911000001") != null);
        // The waiting screen starts only after the send request has answered.
        OrderQiangDanActivity waiting = nextAfterReply(main, OrderQiangDanActivity.class);
        JsonObject o = findOrder("13911000001");
        assertEquals(10003, o.get("moduleId").getAsInt());
        assertEquals(1, o.get("status").getAsInt());
        // The list id is GP followed by the order id.
        assertEquals("GP" + o.get("oid").getAsString(), o.get("lid").getAsString());
        assertEquals(18.5, o.get("money").getAsDouble(), 1e-9);
        assertEquals("8", o.get("goodsWeight").getAsString());
        assertEquals("0.5", o.get("goodsVolume").getAsString());
        assertEquals("纸箱", o.getAsJsonArray("goodsPacking").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("需要回单 放前台", o.get("extraDemand").getAsString());
        assertEquals(3, o.get("amount").getAsInt());
        // 100 less the 18.5 fare leaves 81.5, so the order was paid from the balance.
        assertEquals(81.5, user.get("balance").getAsDouble(), 1e-9);
        assertTrue(waiting.findViewById(R.id.tv_num) != null);

        // sent now: "my orders" of 城市共配 shows it to be picked up now
        OrderActivity orders = OrderAppTest.ordersFrom(main);
        // Index 2 selects this module's tab in the order list; the row's time is the order's
        // createTime formatted by DateUtil.
        OrderDetailTest.switchModule(orders, 2);
        assertEquals(DateUtil.dateFormat(o.get("createTime").getAsLong()), text(OrderAppTest.rows(orders, 1).get(0), R.id.tv_time));
    }

    /**
     * Sending with no recipient is refused, then with no goods opens the goods screen, which wants a weight;
     * an order the balance can't pay is kept for the payment, which the pay dialog asks for.
     */
    @Test
    public void mistakesAndLowBalance() {
        JsonObject user = signIn("13911000002", "123456");
        user.addProperty("balance", 5.0);
        MainActivity main = home();
        ChengShiGongPeiFragment page = child(module(main, "城市共配"), 0);
        // With no drop points or address the send is refused with a toast before any screen opens.
        tap(page.getView(), R.id.btn_call);
        assertEquals("请输入收货地址", lastToast());

        dropPoints(page, "2");
        // The second tap, with two drop points but no goods, opens the goods screen instead of
        // sending.
        tap(page.getView(), R.id.btn_call);
        Intent[] started = new Intent[1];
        ChengShiGongPeiGoodsActivity goods = nextForResult(main, ChengShiGongPeiGoodsActivity.class, started);
        settle();
        tapText(goods.findViewById(R.id.gv_goods), "文件资料");
        tapText(goods.findViewById(R.id.gv_pack), "纸箱");
        type(goods, R.id.et_total, "1");
        tap(goods, R.id.btn_queRen);
        // The goods screen refuses to confirm without a weight and stays open.
        assertEquals("请填写货物重量", lastToast());
        type(goods, R.id.et_weight, "6");
        waitFor("volumes", () -> field(goods, "volumeList") != null);
        tap(goods, R.id.et_volume);
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        // Position 0 picks the first volume choice.
        lv.performItemClick(null, 0, 0);
        tap(goods, R.id.btn_queRen);
        answer(goods, main, started[0]);
        // 6 kg and one piece: 12 for the first 5 kg plus 1.5 for the sixth kilo gives 13.5, with
        // no extra-piece charge.
        waitFor("price", () -> text(page.getView(), R.id.tv_price).contains("13.5"));

        // With goods chosen, the next tap opens the demand screen.
        tap(page.getView(), R.id.btn_call);
        ChengShiGongPeiDemandActivity demand = nextForResult(main, ChengShiGongPeiDemandActivity.class, started);
        settle();
        tapText(demand.findViewById(R.id.gv_demand), "当日达");
        tap(demand, R.id.btn_queRen);
        answer(demand, main, started[0]);
        // The fourth tap sends; the 13.5 fare exceeds the 5.0 balance, so a pay dialog appears
        // instead of an order.
        tap(page.getView(), R.id.btn_call);
        // Requiring tv_money tells the pay dialog apart from an earlier latest dialog such as the
        // drop-point one.
        waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_money) != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The dialog asks for the shortfall: 13.5 less the 5.0 balance is 8.5.
        assertEquals("8.5", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("可用余额5.0元", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        // While payment is pending no order is stored and the balance is untouched.
        assertNull(findOrder("13911000002"));
        assertEquals(5.0, user.get("balance").getAsDouble(), 1e-9);
    }

    /** Ticks "several drop points" and gives their number. */
    private static void dropPoints(ChengShiGongPeiFragment page, String count) {
        ((android.view.View) page.getView().findViewById(R.id.cb_address).getParent()).performClick();
        // Tapping the checkbox's row opens the count dialog, which is then the latest dialog.
        Dialog points = ShadowDialog.getLatestDialog();
        ((TextView) points.findViewById(R.id.et_text)).setText(count);
        // After confirming, 50 ms pass so the page can apply the count.
        points.findViewById(R.id.btn_ok).performClick();
        pass(50);
    }

    private JsonObject findOrder(String phone) {
        // Iterates the server's order list while holding its lock; returns the first order whose
        // phone matches, or null if none does.
        synchronized (server.db) {
            for (JsonObject o : server.db.orders) {
                if (o.get("phone").getAsString().equals(phone)) return o;
            }
        }
        return null;
    }

    /**
     * Searches depth-first, children in index order; returns null when no ViewPager is found.
     */
    private static ViewPager findPager(android.view.View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
