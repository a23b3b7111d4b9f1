/*
 * Drives a joint-delivery order through a driver's take and pickup, then checks the waybill query
 * screen's first step against the stored pickup time. It then has the driver report an exception
 * and checks what the exception screen shows against the stored order, including the order's
 * status.
 */
package com.renbevia.tnpd.order;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.ExceptionJointActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.QueryCodeActivity;

import org.junit.Test;

import xw.library.util.DateUtil;

import static org.junit.Assert.assertEquals;

/** A joint-delivery waybill the courier reported an exception on. */
public class ExceptionJointTest extends OrderAppTest {

    /**
     * The joint module's "异常单" tab holds it; "异常状态" shows the route, the kind, the courier, when and why. The
     * waybill ("查询运单" while it is delivered) and the record tell the times in the phone's clock.
     */
    @Test
    public void exceptionRecord() throws Exception {
        signIn("13900130601", "123456");
        JsonObject o = jointOrder("13900130601", 25.0);
        host("/driver/take?oid=" + o.get("oid").getAsString());
        host("/driver/pickup?oid=" + o.get("oid").getAsString());
        OrderActivity orders = openOrders();
        OrderDetailTest.switchModule(orders, 2);
        // On the joint module's row, the first button opens the waybill query screen.
        tap(rows(orders, 1).get(0), R.id.tv_tab0);
        QueryCodeActivity waybill = next(orders, QueryCodeActivity.class);
        ListView steps = waybill.findViewById(R.id.lv_query);
        // The steps load after a request, so the test waits for all three before reading them.
        waitFor("the steps", () -> steps.getAdapter().getCount() == 3);
        settle();
        // The stored pickup time, in milliseconds, is the reference for the first step.
        long pickedUp = stored(o.get("oid").getAsString()).get("obtain").getAsLong();
        // Both sides go through the same formatter, with the date and time split by a line break,
        // so the check holds whatever time zone the phone uses.
        assertEquals(DateUtil.dateFormatMy(pickedUp, "yyyy-MM-dd\nHH:mm:ss"), text(steps.getChildAt(0), R.id.tv_time));
        // Reports an exception on the waybill number, with a type and a reason passed as
        // percent-encoded query values.
        host("/driver/exception?lid=" + o.get("lid").getAsString() + "&type=%E6%8B%92%E6%94%B6&reason=%E6%94%B6%E4%BB%B6%E4%BA%BA%E6%8B%92%E6%94%B6");
        // Index 6 is the module's exception tab.
        tab(orders, 6);
        tap(rows(orders, 1).get(0), R.id.tv_tab0);
        ExceptionJointActivity exception = next(orders, ExceptionJointActivity.class);
        // The record arrives after a request, so its kind is awaited before the other fields are
        // checked.
        waitFor("the record", () -> text(exception, R.id.tv_status).equals("拒收"));
        assertEquals("天河城B1层", text(exception, R.id.tv_address_from));
        // The sender's name and phone come from order() and are joined with two spaces.
        assertEquals("张先生  13900130601", text(exception, R.id.tv_phone_from));
        assertEquals("珠江新城花城大道85号", text(exception, R.id.tv_address_to));
        assertEquals("李小姐  13700001301", text(exception, R.id.tv_phone_to));
        assertEquals("陈师傅", text(exception, R.id.tv_name));
        long reported = stored(o.get("oid").getAsString()).getAsJsonObject("exception").get("time").getAsLong();
        assertEquals(DateUtil.dateFormat(reported), text(exception, R.id.tv_time));
        assertEquals("收件人拒收", text(exception, R.id.tv_remark));
        assertEquals(6, stored(o.get("oid").getAsString()).get("status").getAsInt());
    }
}
