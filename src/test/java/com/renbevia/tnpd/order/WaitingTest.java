package com.renbevia.tnpd.order;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.OrderBeiQiangActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.view.dialog.PayDialog;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Waiting for a driver (countdown, couriers, tip, cancel) and seeing who took the order. */
public class WaitingTest extends OrderAppTest {

    /**
     * A help-send order just sent opens the waiting screen: the couriers notified, the time left counting down;
     * a tip of ¥5 is paid from the balance; cancelling gives the fare and the tip back.
     */
    @Test
    public void waitTipAndCancel() {
        JsonObject u = signIn("13900130201", "123456");
        synchronized (server.db) {
            u.addProperty("balance", 20.0);
        }
        MainActivity main = sendHelpSend("银泰", "13700130201");
        OrderQiangDanActivity wait = waitNext(main, OrderQiangDanActivity.class);
        JsonObject o = lastOrder("13900130201");
        double fare = o.get("money").getAsDouble();
        assertEquals(20.0 - fare, u.get("balance").getAsDouble(), 0.001);
        assertEquals("2", text(wait, R.id.tv_num));
        String left = text(wait, R.id.tv_time);
        assertTrue(left, left.matches("(10:00|09:[0-5]\\d)"));
        pass(2000);
        assertTrue(text(wait, R.id.tv_time).compareTo(left) < 0);

        TabLayout tips = tipDialog(wait);
        assertEquals(3, tips.getTabCount());
        tips.getTabAt(1).select();
        waitFor("the tip", () -> text(wait, R.id.tv_add_xiaofei).equals("¥5"));
        assertFalse(wait.findViewById(R.id.tv_add_xiaofei).isClickable());
        assertEquals("小费支付成功", lastToast());
        assertEquals(15.0 - fare, u.get("balance").getAsDouble(), 0.001);
        assertEquals("5.0", stored(o.get("oid").getAsString()).get("tip").getAsString());

        tap(wait, R.id.tv_right);
        tapDialog(R.id.tv_cancel);
        waitFor("the cancel", wait::isFinishing);
        assertEquals("订单已取消", lastToast());
        assertEquals(5, stored(o.get("oid").getAsString()).get("status").getAsInt());
        assertEquals(20.0, u.get("balance").getAsDouble(), 0.001);
    }

    /** A tip the balance can't pay opens the pay dialog for what it lacks; Alipay answers unpaid, no tip is added. */
    @Test
    public void tipBeyondTheBalance() {
        JsonObject u = signIn("13900130202", "123456");
        synchronized (server.db) {
            u.addProperty("balance", 3.0);
        }
        JsonObject o = order("13900130202", 10001, 1000101, 12.0);
        OrderQiangDanActivity wait = waitingScreen();
        tipDialog(wait).getTabAt(2).select();
        waitFor("the pay dialog", () -> dialog() instanceof PayDialog && dialog().isShowing());
        assertEquals("7.0", text(dialog().getWindow().getDecorView(), R.id.tv_money));
        tapDialog(R.id.lay_zfb);
        tapDialog(R.id.btn_commit);
        waitFor("Alipay's answer", () -> "支付失败".equals(lastToast()));
        assertEquals("加小费", text(wait, R.id.tv_add_xiaofei));
        assertTrue(wait.findViewById(R.id.tv_add_xiaofei).isClickable());
        assertEquals(3.0, u.get("balance").getAsDouble(), 0.001);
        assertEquals("0", stored(o.get("oid").getAsString()).get("tip").getAsString());
    }

    /**
     * A driver takes the order while the user waits; cancelling is then refused as taken, and the screen of who
     * took it opens (the receipt request): the driver, his car and rating; "查看订单" opens the order's detail.
     */
    @Test
    public void takenWhileWaiting() throws Exception {
        signIn("13900130203", "123456");
        JsonObject o = order("13900130203", 10001, 1000101, 12.0);
        OrderQiangDanActivity wait = waitingScreen();
        assertEquals("taken by 13900000101", host("/driver/take?oid=" + o.get("oid").getAsString()));

        tap(wait, R.id.tv_right);
        tapDialog(R.id.tv_cancel);
        OrderBeiQiangActivity taken = waitNext(wait, OrderBeiQiangActivity.class);
        assertTrue(wait.isFinishing());
        assertEquals(2, stored(o.get("oid").getAsString()).get("status").getAsInt());
        assertEquals("运单被接", text(taken, R.id.tv_title));
        assertEquals("李师傅", text(taken, R.id.tv_name));
        assertEquals("电动车", text(taken, R.id.tv_car));
        assertEquals("4.8分", text(taken, R.id.tv_pingfen));
        assertEquals("326单", text(taken, R.id.tv_danshu));
        assertEquals("您的运单已被接", ((android.widget.TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());

        tap(taken, R.id.tv_chakan);
        OrderDetailActivity detail = next(taken, OrderDetailActivity.class);
        waitFor("the detail", () -> text(detail, R.id.tv_oid).equals(o.get("oid").getAsString()));
    }

    /** The drawer's orders, then the waiting order's row (getTuniao): the waiting screen. */
    private OrderQiangDanActivity waitingScreen() {
        OrderActivity orders = openOrders();
        List<View> rows = rows(orders, 1);
        rows.get(0).performClick();
        return waitNext(orders, OrderQiangDanActivity.class);
    }

    /** The tip dialog, once the tips have come. */
    private static TabLayout tipDialog(OrderQiangDanActivity wait) {
        waitFor("the tips", () -> {
            try {
                java.lang.reflect.Field f = OrderQiangDanActivity.class.getDeclaredField("tipsList");
                f.setAccessible(true);
                return f.get(wait) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        tap(wait, R.id.tv_add_xiaofei);
        return dialog().findViewById(R.id.tablayout);
    }
}
