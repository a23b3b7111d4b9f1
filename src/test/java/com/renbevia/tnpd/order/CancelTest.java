package com.renbevia.tnpd.order;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.OrderCancelActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cancelling an order — with a reason once a driver has it, straight from the list while it waits. */
public class CancelTest extends OrderAppTest {

    /**
     * A taken order's "取消运单" opens the cancel screen: confirming with no reason is refused; with one the order is
     * cancelled, its fare goes back to the balance and the list reloads without it.
     */
    @Test
    public void takenOrderWithReason() throws Exception {
        JsonObject u = signIn("13900130401", "123456");
        JsonObject o = order("13900130401", 10001, 1000101, 12.0);
        host("/driver/take?oid=" + o.get("oid").getAsString());
        OrderActivity orders = openOrders();
        tap(rows(orders, 1).get(0), R.id.tv_tab3);
        OrderCancelActivity cancel = next(orders, OrderCancelActivity.class);
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.tv).getVisibility());

        tap(cancel, R.id.btn_queRen);
        assertEquals("请选择取消原因", lastToast());
        ListView reasons = cancel.findViewById(R.id.lv_cancel);
        assertEquals(8, reasons.getAdapter().getCount());
        reasons.performItemClick(reasons.getAdapter().getView(3, null, reasons), 3, 3);
        tap(cancel, R.id.btn_queRen);
        waitFor("the cancel", cancel::isFinishing);
        assertEquals("订单已取消", lastToast());
        assertEquals(10, shadowOf(cancel).getResultCode());

        JsonObject stored = stored(o.get("oid").getAsString());
        assertEquals(5, stored.get("status").getAsInt());
        assertEquals("计划有变，暂时不需要用车", stored.get("cancelReason").getAsString());
        assertEquals(12.0, u.get("balance").getAsDouble(), 0.001);
        shadowOf(orders).receiveResult(cancel.getIntent(), 10, null);
        waitFor("the list again", () -> rows(list(orders)).get(0).findViewById(R.id.tv_tab2).getVisibility() == View.VISIBLE);
        assertEquals("重派此单", text(rows(list(orders)).get(0), R.id.tv_tab2));
    }

    /**
     * A waiting order's inline cancel asks first; "取消运单" cancels it and the row goes. A row still showing
     * "waiting" whose order a driver has just taken is refused as taken, and stays.
     */
    @Test
    public void waitingOrderInline() throws Exception {
        signIn("13900130402", "123456");
        JsonObject first = order("13900130402", 10001, 1000101, 12.0);
        JsonObject second = order("13900130402", 10001, 1000102, 15.0);
        OrderActivity orders = openOrders();
        tab(orders, 1);
        List<View> rows = rows(orders, 2);
        tap(rows.get(1), R.id.tv_tab3);
        tapDialog(R.id.tv_cancel);
        rows(orders, 1);
        assertEquals(5, stored(first.get("oid").getAsString()).get("status").getAsInt());

        host("/driver/take?oid=" + second.get("oid").getAsString());
        tap(rows(list(orders)).get(0), R.id.tv_tab3);
        tapDialog(R.id.tv_cancel);
        waitFor("the refusal", () -> "订单已被接单".equals(lastToast()));
        assertEquals(2, stored(second.get("oid").getAsString()).get("status").getAsInt());
        assertEquals(1, list(orders).getAdapter().getItemCount());
    }

    /** A demand still asking for quotes: "取消询价" cancels it (the line module's "已取消" tab then holds it). */
    @Test
    public void demandAskingForQuotes() {
        signIn("13900130403", "123456");
        JsonObject d = demand("13900130403", 10006, "现在");
        OrderActivity orders = openOrders();
        OrderDetailTest.switchModule(orders, 5);
        tap(rows(orders, 1).get(0), R.id.tv_tab2);
        tapDialog(R.id.tv_cancel);
        waitFor("the cancel", () -> stored(d.get("oid").getAsString()).get("status").getAsInt() == 4);
        tab(orders, 4);
        assertEquals("重新招标", text(rows(orders, 1).get(0), R.id.tv_tab2));
        assertTrue(lastToast().contains("取消"));
    }
}
