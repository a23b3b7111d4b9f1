/*
 * Tests the shipper's completion confirmation and the long-term special-vehicle tasks. The first
 * test taps confirm on a taken full-truckload order and checks that the server's status becomes 3
 * and the row then offers rating. The other tests put a weekly demand in mode 2, have it taken,
 * open the task list from the current order tab's icon, and use a row's switch to pause a task
 * (longSwitch 2) and its button to end one (isComplete 2). The last test checks that ending one
 * task and redrawing the rows leaves another task paused and not complete.
 */
package com.renbevia.tnpd.quote;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheOrderActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Confirm an order's completion; run a long-term special-vehicle task. */
public class ConfirmTest extends QuoteAppTest {

    /** A full-truckload order being carried: "确认完成" makes it done. */
    @Test
    public void confirmCompletion() throws Exception {
        signIn("13900140301", "123456");
        String oid = taken("13900140301", 10007, "13700000503", 1200).get("oid").getAsString();
        OrderActivity orders = ordersOf(10007, 1);
        assertEquals("确认完成", text(firstRow(orders), R.id.tv_tab1));
        tap(firstRow(orders), R.id.tv_tab1);
        waitFor("the confirmation", () -> "已确认完成".equals(lastToast()));
        // Confirming sets status 3, the same value done() in the rating tests writes directly.
        assertEquals(3, stored(oid).get("status").getAsInt());
        assertEquals("评价", text(firstRow(orders), R.id.tv_tab3));
    }

    /** A weekly special-vehicle demand taken becomes a long-term task: paused by its switch, then ended. */
    @Test
    public void longTermTask() throws Exception {
        signIn("13900140302", "123456");
        JsonObject d = demand("13900140302", 10005, "每周一 08:00");
        synchronized (server.db) {
            // Setting mode 2 before the demand is taken is what makes the taken order a long-term
            // task; the lock keeps the server thread from reading it mid-change.
            d.addProperty("mode", 2);
        }
        String oid = taken(d, "13700000501", 200).get("oid").getAsString();
        OrderActivity orders = ordersOf(10005, 1);
        // Unlike the full-truckload order, the taken long-term task keeps status 0.
        assertEquals(0, stored(oid).get("status").getAsInt());

        ViewPager pager = pager(orders);
        // The current tab's fragment is fetched through the pager's adapter to reach its task-list
        // icon.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        tab.getView().findViewById(R.id.iv).performClick();
        ChengPeiZhuanCheOrderActivity tasks = asked(orders, ChengPeiZhuanCheOrderActivity.class).screen;
        RecyclerView rv = tasks.findViewById(R.id.rv);
        waitFor("the task", () -> rv.getAdapter().getItemCount() == 1);
        View row = rows(rv).get(0);
        assertEquals("林师傅", text(row, R.id.tv_name));
        Switch sw = row.findViewById(R.id.sw);
        // A newly taken task starts running, so its switch is on.
        assertEquals(true, sw.isChecked());
        // setChecked fires the switch's change listener just as a user's toggle would, which sends
        // the pause.
        sw.setChecked(false);
        waitFor("paused", () -> "任务已暂停".equals(lastToast()));
        assertEquals(2, stored(oid).get("longSwitch").getAsInt());

        assertEquals("结束任务", text(row, R.id.tv_tab1));
        tap(row, R.id.tv_tab1);
        waitFor("ended", () -> "任务已结束".equals(lastToast()));
        assertEquals(2, stored(oid).get("isComplete").getAsInt());
        // Once ended, the task's row is redrawn without its end button, so the row is fetched
        // again rather than reused.
        assertEquals(View.GONE, rows(rv).get(0).findViewById(R.id.tv_tab1).getVisibility());
    }

    /** Two running tasks: the first paused, then the second ended; redrawing the rows leaves the first paused. */
    @Test
    public void endingATaskKeepsAnotherPaused() throws Exception {
        signIn("13900140303", "123456");
        String[] oids = new String[2];
        String[] carriers = {"13700000501", "13700000502"};
        // Each demand gets its own carrier, so the rows can be told apart by driver name, whatever
        // order the list shows them in.
        for (int i = 0; i < 2; i++) {
            JsonObject d = demand("13900140303", 10005, "每周一 08:00");
            synchronized (server.db) {
                d.addProperty("mode", 2);
            }
            oids[i] = taken(d, carriers[i], 200).get("oid").getAsString();
        }
        OrderActivity orders = ordersOf(10005, 2);
        ViewPager pager = pager(orders);
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        tab.getView().findViewById(R.id.iv).performClick();
        ChengPeiZhuanCheOrderActivity tasks = asked(orders, ChengPeiZhuanCheOrderActivity.class).screen;
        RecyclerView rv = tasks.findViewById(R.id.rv);
        waitFor("the tasks", () -> rv.getAdapter().getItemCount() == 2);
        View lin = null, he = null;
        for (View row : rows(rv)) {
            // The row with this driver name belongs to the first carrier's task, oids[0]; the
            // other row is the second task.
            if ("林师傅".equals(text(row, R.id.tv_name))) lin = row;
            else he = row;
        }

        ((Switch) lin.findViewById(R.id.sw)).setChecked(false);
        waitFor("paused", () -> "任务已暂停".equals(lastToast()));
        assertEquals(2, stored(oids[0]).get("longSwitch").getAsInt());

        tap(he, R.id.tv_tab1);
        waitFor("ended", () -> "任务已结束".equals(lastToast()));
        // Redrawing the rows and settling gives any request a rebound switch might send the chance
        // to run before the checks.
        rows(rv);
        settle();
        // The last toast is still the end message, so the redraw sent no pause or resume.
        assertEquals("任务已结束", lastToast());
        assertEquals(2, stored(oids[0]).get("longSwitch").getAsInt());
        // The paused task is still not complete: 1 here, against 2 for an ended task.
        assertEquals(1, stored(oids[0]).get("isComplete").getAsInt());
    }
}
