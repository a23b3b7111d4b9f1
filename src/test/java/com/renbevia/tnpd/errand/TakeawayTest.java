/*
 * Runs the takeaway side of the app against the server. First, a platform's order list is reached
 * from the home screen's icon; one order is deleted and another is sent as an errand. Second, the
 * shop-authorisation list authorises a platform through its sign-in page. Each step is checked on
 * screen and again in the server's db, where the takeaway helper filters the platform orders by
 * phone under the db lock. The get helper plays the browser and the platform, fetching pages over
 * HTTP.
 */
package com.renbevia.tnpd.errand;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.OrderSendListActivity;
import com.renbevia.tnpd.activity.view.OrderSendPermissionsActivity;
import com.renbevia.tnpd.activity.view.WebViewPermissionsActivity;
import com.renbevia.tnpd.view.dialog.SendOrderDialog;

import org.junit.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Takeaway-platform orders dispatched as errands; authorising a platform's shops. */
public class TakeawayTest extends ErrandTest {

    /** The platform's orders listed from the home screen's platform icon; one deleted, one sent. */
    @Test
    public void dispatchTakeawayOrders() throws Exception {
        JsonObject user = signIn("13850000001", "123456");
        setBalance(user, 100);
        // Checks over HTTP that the platform already holds three orders for this phone before the
        // app asks for them.
        assertEquals("3 orders", get("http://stub.freight.example/eleme/orders?phone=13850000001&code=eleme"));
        MainActivity main = openHome();
        View module = module(main, 0, 10001).getView();
        assertEquals(View.VISIBLE, module.findViewById(R.id.iv).getVisibility());
        module.findViewById(R.id.iv).performClick();
        OrderSendListActivity list = start(OrderSendListActivity.class, started(main, OrderSendListActivity.class));
        ListView rows = list.findViewById(R.id.lv);
        waitFor("the orders", () -> rows.getAdapter().getCount() == 3);
        // The adapter can report its count before the list has laid out its rows, so the pause
        // lets getChildAt find them.
        pass(100);
        assertEquals("刘女士", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("饿了么外卖预约订单", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_elema)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.tv_tab0).performClick();
        // The delete reaches the server too, and the platform table keeps two orders for this
        // phone.
        waitFor("the order deleted", () -> rows.getAdapter().getCount() == 2);
        assertEquals(2, takeaway("13850000001").size());

        pass(100);
        // After the delete, row 0 holds what was the second row, the booked order checked above.
        rows.getChildAt(0).findViewById(R.id.tv_tab1).performClick();
        // Sending first fetches a price and shows it in a confirm dialog, so the test waits for
        // the dialog itself.
        waitFor("the price", () -> shown(SendOrderDialog.class) != null);
        Dialog confirm = shown(SendOrderDialog.class);
        // 天河城 to 广州东站, 2.3 km, booked: start price 10 and booking 2, less the first-order 3
        assertEquals("本单应付9.0元\n抵扣0.0元", ((TextView) confirm.findViewById(R.id.tv)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        // Confirming places the order and opens the grab-order screen from the list.
        started(list, OrderQiangDanActivity.class);
        JsonObject order = lastOrder("13850000001");
        assertEquals("广州东站", order.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toLocation").getAsString());
        assertEquals("13712345602", order.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toIphone").getAsString());
        assertEquals("天河城", order.getAsJsonObject("fromModel").get("fromLocation").getAsString());
        assertEquals("牛肉面", order.getAsJsonArray("goods").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(9.0, order.get("money").getAsDouble(), 0.001);
        assertEquals(1, order.get("status").getAsInt());
        // The sent order leaves the platform table: three orders, less the one deleted and the one
        // sent, leaves one.
        assertEquals(1, takeaway("13850000001").size());
        // The 100 set at the start, less the 9.0 fare, leaves 91.0.
        assertEquals(91.0, user.get("balance").getAsDouble(), 0.001);
    }

    /** Started by intent; the platform's sign-in page in the WebView; back on /saveToken, now authorised. */
    @Test
    public void authoriseShops() throws Exception {
        signIn("13850000002", "123456");
        // Started directly, without the home screen, and the list loads two platforms from the
        // server.
        OrderSendPermissionsActivity platforms = start(OrderSendPermissionsActivity.class);
        ListView rows = platforms.findViewById(R.id.lv);
        waitFor("the platforms", () -> rows.getAdapter().getCount() == 2);
        pass(100);
        assertEquals("饿了么", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("未授权", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.tv_tab).performClick();
        WebViewPermissionsActivity web = startedForResult(platforms, WebViewPermissionsActivity.class);
        assertEquals("饿了么", text(web, R.id.tv_title));
        WebView view = web.findViewById(R.id.webView);
        // The URL the screen loaded is the platform's sign-in page.
        String authUrl = shadowOf(view).getLastLoadedUrl();
        // the WebView shows the platform's page; the user taps its link, the platform sends the browser back
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(get(authUrl));
        assertTrue(link.find());
        String back = link.group(1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Calls the screen's WebViewClient as the WebView would for that link; the next assertion
        // shows the client loads the URL itself.
        client.shouldOverrideUrlLoading(view, back);
        assertEquals(back, shadowOf(view).getLastLoadedUrl());
        // Loading that URL over HTTP is what reaches the server's /saveToken, and its page
        // confirms success.
        assertTrue(get(back).contains("授权成功"));
        client.onPageFinished(view, back);
        // The finished page makes the screen close after a delay, so the test waits three seconds
        // before checking.
        pass(3000);
        assertTrue(web.isFinishing());
        giveBack(platforms, web);
        // The list reloads after the result, so the row is polled with short pauses until it reads
        // authorised.
        waitFor("authorised", () -> {
            pass(20);
            return "已授权".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        });
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_tab).getVisibility());
        // Only the first platform was authorised, so the second one stays unauthorised.
        assertEquals("未授权", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
    }

    /**
     * Collects, under the db lock, the takeaway-table rows that belong to the phone, and returns
     * an empty list when there are none.
     */
    private List<JsonObject> takeaway(String phone) {
        synchronized (server.db) {
            List<JsonObject> mine = new java.util.ArrayList<>();
            for (JsonObject t : server.db.table("takeawayOrders")) {
                if (t.get("phone").getAsString().equals(phone)) mine.add(t);
            }
            return mine;
        }
    }

    /** A GET as a browser (or the platform) makes it. */
    private static String get(String url) throws Exception {
        // Uses a new OkHttpClient for each call, and try-with-resources closes the response after
        // its body is read.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }
}
