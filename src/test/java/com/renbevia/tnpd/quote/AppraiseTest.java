/*
 * Tests rating the driver of a finished full-truckload order and filing a complaint about it. Both
 * tests build the order through done(), which marks a taken order status 3 on the server, then
 * appraise() opens the rating screen from the order row's third button. The rating test checks
 * that nothing is sent without stars and tags, then picks five stars and two tags and checks the
 * server's appraisal record and the order's appraisal flag. The complaint test checks the two
 * required fields in order, the character counter, the stored complaint, and that the rating
 * screen stays open beneath it.
 */
package com.renbevia.tnpd.quote;

import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.AppraiseActivity;
import com.renbevia.tnpd.activity.view.ComplaintActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rate a finished order's driver; complain about it. */
public class AppraiseTest extends QuoteAppTest {

    /** A done full-truckload order's "评价": five stars and two of its level's tags. */
    @Test
    public void rateDriver() throws Exception {
        signIn("13900140501", "123456");
        String oid = done("13900140501");
        AppraiseActivity rate = appraise(oid);
        assertEquals("罗师傅", text(rate, R.id.tv_name));

        // no stars chosen and no tag: nothing is sent
        tap(rate, R.id.btn_commit);
        assertEquals("请选择评论选项", lastToast());
        // held() lists the server's records for this order in the named table; empty means no
        // request went out.
        assertTrue(held("appraisals", oid).isEmpty());

        ((ViewGroup) rate.findViewById(R.id.ratingbar)).getChildAt(4).performClick();
        assertEquals("非常好", text(rate, R.id.tv_appraise));
        GridView tags = rate.findViewById(R.id.gridview);
        // The level shown offers five tags.
        assertEquals(5, tags.getAdapter().getCount());
        tags.performItemClick(null, 0, 0);
        // Positions 0 and 2 are picked; the server stores their two texts joined by a comma.
        tags.performItemClick(null, 2, 2);
        type(rate, R.id.et_chat, "很准时");
        tap(rate, R.id.btn_commit);
        waitFor("rated", rate::isFinishing);
        List<JsonObject> rated = held("appraisals", oid);
        assertEquals(1, rated.size());
        assertEquals(5, rated.get(0).get("score").getAsInt());
        assertEquals("准时到达,货物完好", rated.get(0).get("tags").getAsString());
        // The account is the driver's phone, the one done() passed to taken().
        assertEquals("13700000503", rated.get(0).get("account").getAsString());
        // isAppraise becomes 2 once the order is rated.
        assertEquals(2, stored(oid).get("isAppraise").getAsInt());
    }

    /** From the rating screen's complaint icon: a reason and what happened; both are required. */
    @Test
    public void complain() throws Exception {
        signIn("13900140502", "123456");
        String oid = done("13900140502");
        AppraiseActivity rate = appraise(oid);
        tap(rate, R.id.iv_tousu);
        ComplaintActivity complaint = next(rate, ComplaintActivity.class);
        android.widget.ListView reasons = complaint.findViewById(R.id.lv_complaint);
        // The reasons load from the server, so the list is awaited before it is used.
        waitFor("the reasons", () -> reasons.getAdapter().getCount() == 5);

        tap(complaint, R.id.btn_commit);
        assertEquals("请选择投诉原因", lastToast());
        // Position 2 picks the third reason, whose text is stored as the complaint's content.
        reasons.performItemClick(null, 2, 2);
        tap(complaint, R.id.btn_commit);
        assertEquals("请输入投诉类容", lastToast());
        assertTrue(held("orderComplaints", oid).isEmpty());

        type(complaint, R.id.et_complaint, "到了以后要求多付100元");
        // The counter is typed length over a limit of 100: the text has 8 Chinese characters, then
        // "100", then one more, 12 in all.
        assertEquals("12/100", text(complaint, R.id.tv_zishu));
        tap(complaint, R.id.btn_commit);
        waitFor("sent", complaint::isFinishing);
        List<JsonObject> sent = held("orderComplaints", oid);
        assertEquals(1, sent.size());
        assertEquals("私自加价或乱收费", sent.get(0).get("content").getAsString());
        assertEquals("到了以后要求多付100元", sent.get(0).get("detail").getAsString());
        assertEquals("13700000503", sent.get(0).get("account").getAsString());
        // Sending the complaint closes only the complaint screen, returning to the rating screen.
        assertFalse(rate.isFinishing());
    }

    /** A full-truckload order its driver carried and the shipper confirmed. */
    private String done(String phone) throws Exception {
        JsonObject o = taken(phone, 10007, "13700000503", 1200);
        synchronized (server.db) {
            // Status 3 marks the order done; the lock keeps the server thread from reading the
            // record mid-change.
            o.addProperty("status", 3);
        }
        return o.get("oid").getAsString();
    }

    private static AppraiseActivity appraise(String oid) {
        OrderActivity orders = ordersOf(10007, 1);
        assertEquals("评价", text(firstRow(orders), R.id.tv_tab3));
        tap(firstRow(orders), R.id.tv_tab3);
        // The rating screen is started for a result from the order list.
        AppraiseActivity rate = asked(orders, AppraiseActivity.class).screen;
        waitFor("the driver", () -> text(rate, R.id.tv_name).length() > 0);
        return rate;
    }
}
