/*
 * Compares carriers' quotes on an LTL demand. Two quotes are made through the host call, and the
 * enquiry screen is opened from the order list. The test sorts the quotes by lowest price in the
 * popup and chooses the top one through the confirm screen. Each screen returns its result to the
 * one that asked, so the order list ends up showing the chosen carrier. The stored order is then
 * checked for status, carrier account and price.
 */
package com.renbevia.tnpd.quote;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.EnquiryActivity;
import com.renbevia.tnpd.activity.view.EnquiryConfirmActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Compare the quotes on a demand, sort them, choose a carrier. */
public class QuoteTest extends QuoteAppTest {

    /** Two line companies quote on an LTL demand; sorted by price the cheaper one comes first and is chosen. */
    @Test
    public void chooseCheapestCarrier() throws Exception {
        signIn("13900140101", "123456");
        JsonObject d = demand("13900140101", 10006, "12月01日 10:00之前");
        String oid = d.get("oid").getAsString();
        quote(oid, "02088000601", 380);
        // 380 then 350: the cheaper quote arrives second, so sorting must move it.
        quote(oid, "02088000602", 350);
        OrderActivity orders = ordersOf(10006, 1);
        // The row counts the quotes the demand has received.
        assertEquals("已有2位专线报价", text(firstRow(orders), R.id.tv_in));
        firstRow(orders).performClick();
        Asked<EnquiryActivity> enquiry = asked(orders, EnquiryActivity.class);
        // the hour the demand asks for quotes has just begun
        assertTrue(text(enquiry.screen, R.id.tv_surplus_time).matches("01:00:00|59:\\d\\d"));
        ListView offers = enquiry.screen.findViewById(R.id.lv_enquiry);
        waitFor("2 quotes", () -> offers.getAdapter().getCount() == 2);
        // Unsorted, the first row is the 380 quote.
        assertEquals("穗杭物流专线", text(offers.getAdapter().getView(0, null, offers), R.id.tv_name));

        tap(enquiry.screen, R.id.tv_select);
        // The sort choices open in a PopupWindow, so the latest one shown by the application is
        // searched.
        ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_enquiry_sort);
        sorts.performItemClick(sorts.getAdapter().getView(0, null, sorts), 0, 0);
        // settle() lets the list re-sort before the title and rows are read.
        settle();
        assertEquals("价格最低", text(enquiry.screen, R.id.tv_select));
        // After "价格最低", the 350 quote comes first.
        assertEquals("羊城快运", text(offers.getAdapter().getView(0, null, offers), R.id.tv_name));

        // The row's button opens the confirm screen for a result.
        tap(offers.getAdapter().getView(0, null, offers), R.id.btn_call);
        Asked<EnquiryConfirmActivity> confirm = asked(enquiry.screen, EnquiryConfirmActivity.class);
        assertEquals("羊城快运", text(confirm.screen, R.id.tv_name));
        assertEquals("350元", text(confirm.screen, R.id.tv_money));
        tap(confirm.screen, R.id.btn_queRen);
        waitFor("the carrier chosen", confirm.screen::isFinishing);
        // Passing the confirm result back makes the enquiry screen finish itself.
        answer(enquiry.screen, confirm);
        assertEquals(true, enquiry.screen.isFinishing());

        JsonObject o = stored(oid);
        // The order now has status 2, the chosen quote's account under companyDetail, and money
        // 350.
        assertEquals(2, o.get("status").getAsInt());
        assertEquals("02088000602", o.getAsJsonObject("companyDetail").get("account").getAsString());
        assertEquals(350, o.get("money").getAsDouble(), 0.001);
        // Returning to the order list makes the row name the chosen carrier.
        answer(orders, enquiry);
        assertNotNull(find(firstRow(orders), "羊城快运"));
    }
}
