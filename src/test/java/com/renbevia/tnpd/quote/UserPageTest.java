/*
 * Opens the pages reached from a quote and from a joint-delivery order. In driverPage a single
 * quote's row on the enquiry screen leads to navigation and to the driver's page. On that page the
 * title bar menu collects and blacklists the driver, and the server's tables are checked under
 * server.db's lock. stationPage reaches a station's page from the order detail's heads.
 * unknownUsersPage opens a page directly for an account the server lacks.
 */
package com.renbevia.tnpd.quote;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.activity.view.EnquiryActivity;
import com.renbevia.tnpd.activity.view.NavigationActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.UserJointPageActivity;
import com.renbevia.tnpd.activity.view.UserPageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A quoting driver's page (collect, blacklist, call), the way to him; a joint-delivery station's page. */
public class UserPageTest extends QuoteAppTest {

    @Test
    public void driverPage() throws Exception {
        signIn("13900140601", "123456");
        JsonObject d = demand("13900140601", 10007, "12月01日 全天");
        // One quote of 900 gives the enquiry list a single row.
        quote(d.get("oid").getAsString(), "13700000501", 900);
        OrderActivity orders = ordersOf(10007, 1);
        firstRow(orders).performClick();
        EnquiryActivity enquiry = asked(orders, EnquiryActivity.class).screen;
        ListView offers = enquiry.findViewById(R.id.lv_enquiry);
        waitFor("the quote", () -> offers.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, and its tap targets are used without
        // scrolling the list.
        View row = offers.getAdapter().getView(0, null, offers);

        tap(row, R.id.tv_address);
        // The address tap starts the navigation screen normally, not for a result.
        NavigationActivity way = next(enquiry, NavigationActivity.class);
        assertEquals("林师傅", text(way, R.id.tv_name));
        // The address line joins vehicle type and length with "|", then the plate.
        assertEquals("厢式货车|4.2 粤A51203", text(way, R.id.tv_address));
        // Only the unit is checked, since the distance depends on the location fix.
        assertTrue(text(way, R.id.tv_km).endsWith("KM"));

        tap(row, R.id.ray);
        UserPageActivity page = next(enquiry, UserPageActivity.class);
        // The page fills from a request, so the name is polled.
        waitFor("the page", () -> text(page, R.id.tv_name).equals("林师傅"));
        assertEquals("vip3", text(page, R.id.tv_vip));
        assertEquals("100", text(page, R.id.tv_credit));
        assertEquals("326", text(page, R.id.tv_number));
        assertEquals("注册城市：广州市", text(page, R.id.tv_city));

        menu(page, R.id.tv_shouchang);
        waitFor("collected", () -> "收藏成功".equals(lastToast()));
        synchronized (server.db) {
            // A collected driver is stored with the shipper's phone, the driver's account and the
            // module id, and all three must match.
            assertTrue(server.db.table("collectedDrivers").stream().anyMatch(c -> c.get("phone").getAsString().equals("13900140601")
                    && c.get("account").getAsString().equals("13700000501") && c.get("moduleId").getAsInt() == 10007));
        }
        menu(page, R.id.tv_lahei);
        waitFor("blacklisted", () -> "已加入黑名单".equals(lastToast()));
        synchronized (server.db) {
            // A blacklist row pairs the owner's phone with the driver's account.
            assertTrue(server.db.table("blacklist").stream().anyMatch(b -> b.get("owner").getAsString().equals("13900140601")
                    && b.get("account").getAsString().equals("13700000501")));
        }
        tap(page, R.id.lay_phone);
        // Tapping the call row puts the driver's number on screen.
        assertTrue(shows(page, "13700000501"));
    }

    /** A joint-delivery order's station head opens the station's page. */
    @Test
    public void stationPage() throws Exception {
        signIn("13900140602", "123456");
        JsonObject o = jointOrder("13900140602", 25.0);
        // The host call has a driver take the joint order, which gives the detail its heads.
        host("/driver/take?oid=" + o.get("oid").getAsString());
        // Module 10003 maps to menu index 2 through menuIndex.
        OrderActivity orders = ordersOf(10003, 1);
        firstRow(orders).performClick();
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        ViewGroup heads = detail.findViewById(R.id.head_view);
        // Two heads load, and the first belongs to the station.
        waitFor("the heads", () -> heads.getChildCount() == 2);
        tap(heads.getChildAt(0), R.id.ray);
        UserJointPageActivity page = next(detail, UserJointPageActivity.class);
        waitFor("the page", () -> text(page, R.id.tv_name).equals("天河共配站"));
        assertTrue(text(page, R.id.tv_city).startsWith("企业地址：广州市"));
    }

    /** The page of an account the server does not know: 用户不存在, and tapping the call row does nothing. */
    @Test
    public void unknownUsersPage() {
        signIn("13900140603", "123456");
        UserPageActivity page = start(UserPageActivity.class,
                new Intent().putExtra("account", "13700009999").putExtra("moduleId", 10007));
        // An account unknown to the server gives the 用户不存在 toast, and the page stays empty.
        assertEquals("用户不存在", lastToast());
        tap(page, R.id.lay_phone);
        assertFalse(page.isFinishing());
    }

    /** Taps an entry of the title bar's "more" menu. */
    private static void menu(UserPageActivity page, int id) {
        // iv_right opens the "more" PopupWindow; the entry is then found in the latest one the
        // application shows.
        tap(page, R.id.iv_right);
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(id).performClick();
        // settle() lets the entry's request and toast complete before the caller waits.
        settle();
    }
}
