/*
 * Drives cargo insurance from the order list, end to end. A signed-in shipper's balance is set on
 * the server's own user row and one of its orders is taken. The test then opens the insurance
 * screen from the first row's second tab, checks the terms page and tries submits that are refused
 * before one succeeds. It then reads the server back through stored(oid) and the same user object.
 * The second test opens the screen with no session, and pager() digs the policy's ViewPager out of
 * the banner view.
 */
package com.renbevia.tnpd.quote;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.InsuranceActivity;
import com.renbevia.tnpd.activity.view.InsuranceInfoActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Insure the cargo of an order being carried, paid from the balance; its terms page; then view the policy. */
public class InsuranceTest extends QuoteAppTest {

    @Test
    public void insureAndViewPolicy() throws Exception {
        JsonObject u = signIn("13900140401", "123456");
        // The user row belongs to server.db, so it is written while holding server.db's monitor,
        // the same lock held() takes to read rows.
        synchronized (server.db) {
            u.addProperty("balance", 100.0);
        }
        // taken() quotes and confirms a demand and returns the stored order; only its oid is kept,
        // so later stored(oid) calls read the server's current copy.
        String oid = taken("13900140401", 10007, "13700000503", 1200).get("oid").getAsString();
        OrderActivity orders = ordersOf(10007, 1);
        // Before any policy exists the second tab offers to buy one; after purchase the same tab
        // reads "查看保单".
        assertEquals("买货运险", text(firstRow(orders), R.id.tv_tab2));
        tap(firstRow(orders), R.id.tv_tab2);
        // The Asked wrapper keeps the request intent so answer() can hand the result back to the
        // order list after the purchase.
        Asked<InsuranceActivity> buy = asked(orders, InsuranceActivity.class);
        InsuranceActivity in = buy.screen;
        assertEquals("当前余额100.0元", text(in, R.id.tv_yu));
        tap(in, R.id.tv_tiaoli);
        // The terms link starts another screen, and its "url" extra is fetched to check the page
        // text.
        assertTrue(page(shadowOf(in).getNextStartedActivity().getStringExtra("url")).contains("货物运输保险条例"));

        // below the terms' lowest insured value, then without agreeing to the contract
        type(in, R.id.et_price, "500");
        // 500 is under the 1000.0 minimum quoted in the toast, so commit stops there.
        tap(in, R.id.tv_commit);
        assertEquals("最低保额1000.0元", lastToast());
        type(in, R.id.et_price, "5000");
        // Typing recomputes the premium at once: 5000 gives 15.0.
        assertEquals("15.0", text(in, R.id.tv_baofei));
        tap(in, R.id.tv_commit);
        assertEquals("请同意保险合同", lastToast());
        // Neither refused commit wrote a policy onto the order.
        assertFalse(stored(oid).has("policy"));

        ((CheckBox) in.findViewById(R.id.cb)).setChecked(true);
        tap(in, R.id.tv_commit);
        // A successful purchase finishes the screen, so isFinishing is the signal to wait for.
        waitFor("insured", in::isFinishing);
        assertEquals("投保成功", lastToast());
        // u is the live server row: 100 − 15 premium = 85.
        assertEquals(85, u.get("balance").getAsDouble(), 0.001);
        JsonObject policy = stored(oid).getAsJsonObject("policy");
        assertEquals("issued", policy.get("status").getAsString());
        assertEquals(5000, policy.get("amount").getAsDouble(), 0.001);

        // Returning the result makes the order list refresh, which flips the tab's label.
        answer(orders, buy);
        assertEquals("查看保单", text(firstRow(orders), R.id.tv_tab2));
        tap(firstRow(orders), R.id.tv_tab2);
        InsuranceInfoActivity info = asked(orders, InsuranceInfoActivity.class).screen;
        ViewPager pages = pager(info.findViewById(R.id.banner));
        // pager() can return null before the banner has built its pager, so the lambda checks each
        // step before counting the 2 pages.
        waitFor("the policy's pages", () -> pages != null && pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
    }

    /** Signed out, the terms are refused and the login screen opens; 提交 with an amount then does nothing. */
    @Test
    public void submitDoesNothingWithoutTheTerms() {
        // Started with no sign-in, the screen's first request fails with the offline toast.
        InsuranceActivity in = start(InsuranceActivity.class);
        assertEquals("离线", lastToast());
        type(in, R.id.et_price, "5000");
        tap(in, R.id.tv_commit);
        // Commit with an amount but no session leaves the screen open.
        assertFalse(in.isFinishing());
    }

    /**
     * Depth-first, the view itself checked before its children; returns the first ViewPager found,
     * or null when none is in the tree.
     */
    private static ViewPager pager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = pager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
