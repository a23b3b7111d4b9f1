/*
 * Exercises the multi-drop form. open() fetches the vehicle pricing from the server and starts the
 * form with it as an extra. fillTwoDrops() enters a sender, a first drop and one added stop. The
 * tests then cover four paths: paying both legs from the balance until a courier takes the order,
 * resending once the countdown runs out, and a balance too short, which opens the recharge screen.
 * In that last case no order is created.
 */
package com.renbevia.tnpd.old.island;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AccountChargeActivity;
import com.renbevia.tnpd.ui.NewMainActivity;
import com.renbevia.tnpd.ui.NewPaidanActivity;
import com.renbevia.tnpd.ui.NewPaidanIngActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The multi-drop order form: a second drop, the fare over both legs, the wait, resending, a short balance. */
public class MultiDropTest extends IslandTest {

    /**
     * The form as its host opens it: the pricing of the vehicle type in the fix's city (city/city_car_check, as the
     * island's screens ask it), the form's template 1 (small car), an order for now.
     */
    private NewPaidanActivity open(JsonObject u, String carId) throws Exception {
        // The pricing is posted directly over HTTP with the user's uid and ucode, the car type and
        // the city code 440106, so the form receives the same pricing data the server holds.
        HttpURLConnection c = (HttpURLConnection) new URL("http://v4.courier-app.example/api/city/city_car_check").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + u.get("uid").getAsString() + "&ucode=" + u.get("ucode").getAsString()
                    + "&car_id=" + carId + "&city_code=440106").getBytes(StandardCharsets.UTF_8));
        }
        // With the "\A" delimiter the scanner yields the whole response body as one token.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewPaidanActivity.class);
        // Only data.msg of the answer is forwarded, re-serialized to a JSON string, because that
        // is what the form reads as citypricedata.
        i.putExtra("citypricedata", JSON.parseObject(body).getJSONObject("data").getJSONObject("msg").toJSONString());
        i.putExtra("pai_template", "1");
        i.putExtra("is_book", "1");
        // The time extra is in milliseconds, thirty minutes after now.
        i.putExtra("time", System.currentTimeMillis() + 30 * 60 * 1000L);
        return start(NewPaidanActivity.class, i);
    }

    /** Fills the sender's phone, the first drop and a second one added under it. */
    private static void fillTwoDrops(NewPaidanActivity form) {
        type(form, R.id.send_phone_text, "13800000001");
        tap(form, R.id.da_map_text);
        IslandMainTest.pickPlace(form, "广州塔");
        type(form, R.id.da_phone_text, "13800000002");
        tap(form, R.id.tv_add_stop);
        ListView list = (ListView) form.findViewById(R.id.add_listview);
        // The list carries header or footer views, so its adapter is unwrapped to count stop rows
        // only. Exactly one row exists after tapping the add-stop control once.
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, rows.getCount());
        View stop = rows.getView(0, null, list);
        stop.findViewById(R.id.da_item_map_text).performClick();
        IslandMainTest.pickPlace(form, "广州东站");
        ((EditText) rows.getView(0, null, list).findViewById(R.id.da_item_phone_text)).setText("13800000003");
        settle();
    }

    @Test
    public void twoDropsTakenByACourier() throws Exception {
        JsonObject u = user("13924000701", 300);
        NewPaidanActivity form = open(u, "101");
        fillTwoDrops(form);
        // The fare is read before submitting. It must equal the order's allmoney and the amount
        // taken from the balance of 300.
        String fare = text(form, R.id.et_yf);
        tap(form, R.id.btn_all_paidan);
        waitFor("the order", form::isFinishing);
        NewPaidanIngActivity waiting = next(form, NewPaidanIngActivity.class);
        JsonObject order;
        synchronized (server.db) {
            order = server.db.orders.get(server.db.orders.size() - 1);
            // Both drops are stored in order, and the added stop is the second entry with its own
            // phone.
            assertEquals(2, order.getAsJsonArray("raddr").size());
            assertEquals("13800000003", order.getAsJsonArray("raddr").get(1).getAsJsonObject().get("phone").getAsString());
            assertEquals(Double.parseDouble(fare), order.get("allmoney").getAsDouble(), 0.001);
            assertEquals(300 - Double.parseDouble(fare), u.get("balance").getAsDouble(), 0.001);
        }
        assertTrue(dialogText().startsWith("温馨提示：系统已经自动从\n您的账号中扣除"));
        tapDialog(R.id.btn_ok);

        hostCall("/old/take?order=" + order.get("id").getAsString() + "&courier=9001");
        waitFor("the courier", () -> shadowOf(waiting).peekNextStartedActivity() != null);
        next(waiting, NewMainActivity.class);
        // After the handover the stored current order is the order's id, not its num.
        assertEquals(order.get("id").getAsString(), com.renbevia.tnpd.util.LocalParameter.getInstance().getNum());
    }

    @Test
    public void nobodyTookItSoItIsSentAgain() throws Exception {
        JsonObject u = user("13924000702", 300);
        NewPaidanActivity form = open(u, "101");
        fillTwoDrops(form);
        tap(form, R.id.btn_all_paidan);
        waitFor("the order", form::isFinishing);
        NewPaidanIngActivity waiting = next(form, NewPaidanIngActivity.class);
        tapDialog(R.id.btn_ok);
        long until;
        synchronized (server.db) {
            // The deadline is recorded before the resend so the test can see that the server moved
            // it forward.
            until = server.db.orders.get(server.db.orders.size() - 1).get("lastest_time_m").getAsLong();
        }
        // The countdown (the pricing's waiting_time, 10 s) runs out with no courier.
        waitFor("the resend button", () -> waiting.findViewById(R.id.btn_next).isEnabled());
        tap(waiting, R.id.btn_next);
        settle();
        // The resend button is disabled again once the order has been sent anew.
        assertFalse(waiting.findViewById(R.id.btn_next).isEnabled());
        synchronized (server.db) {
            assertTrue(server.db.orders.get(server.db.orders.size() - 1).get("lastest_time_m").getAsLong() > until);
        }
    }

    @Test
    public void aShortBalanceOpensTheRecharge() throws Exception {
        JsonObject u = user("13924000703", 1);
        NewPaidanActivity form = open(u, "101");
        int orders;
        synchronized (server.db) {
            // The order count is kept so the test can show later that a refused submit stores
            // nothing.
            orders = server.db.orders.size();
        }
        fillTwoDrops(form);
        String fare = text(form, R.id.et_yf);
        tap(form, R.id.btn_all_paidan);
        waitFor("the answer", () -> "余额不足，请充值".equals(lastToast()));
        Intent charge = shadowOf(form).getNextStartedActivity();
        assertEquals(AccountChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(String.format("%.2f", Double.parseDouble(fare) - 1), charge.getStringExtra("tobepay"));
        // The form stays open behind the recharge screen so the user can come back and submit.
        assertFalse(form.isFinishing());
        synchronized (server.db) {
            assertEquals(orders, server.db.orders.size());
        }
    }
}
