/*
 * Drives the older order screens under Robolectric to check rating a courier, complaining about
 * one, and the courier's profile and credit pages. Each test seeds a user and an order through the
 * inherited helpers and opens an activity, or follows one with next. It waits on asynchronous
 * loads with waitFor, acts through views or handler methods, and then checks toasts, view text and
 * the records in server.db. Every read of server.db sits in a block synchronized on it.
 */
package com.renbevia.tnpd.old.order;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewOrdersActivity;
import com.renbevia.tnpd.ui.OrderFragmentDetailActivity;
import com.renbevia.tnpd.ui.PingLueActivity;
import com.renbevia.tnpd.ui.TaDeZhuYeActivity;
import com.renbevia.tnpd.ui.TouSuActivity;
import com.renbevia.tnpd.ui.XinRenZhiActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rating a courier, complaining, a courier's profile and credit. */
public class RateTest extends OldOrderTest {

    /**
     * Rates the courier of a delivered order from the list, and checks that the rating is stored
     * and the list button is then locked.
     */
    @Test
    public void rateTheCourierOfADeliveredOrder() throws Exception {
        JsonObject u = user("13750000401", 100, 0);
        // The order is placed and then carried by courier 9002, so it reaches the list that
        // OrderListTest.list opens with 4.
        String id = carried(placed(u, "花城广场", 23.11868, 113.32417, "10.5"), "9002", true);
        NewOrdersActivity orders = start(NewOrdersActivity.class);
        ListView done = OrderListTest.list(orders, 4);
        // The list must hold three rows before row 0 is used; the test then relies on the new
        // order being row 0.
        waitFor("delivered orders", () -> done.getAdapter().getCount() == 1 + 2);
        OrderListTest.row(done, 0).findViewById(R.id.btn_quxiao).performClick();
        PingLueActivity rate = next(orders, PingLueActivity.class);
        waitFor("the courier", () -> "王师傅".equals(text(rate, R.id.tv_name)));
        GridView words = rate.findViewById(R.id.gv_pinglei);
        waitFor("the words", () -> words.getAdapter() != null);
        // With no stars set yet, the title shows the lowest-grade text.
        assertEquals("非常不满意，各方面都很差", text(rate, R.id.tv_p_title));

        tap(rate, R.id.btn_submit);
        // Submitting with no words chosen is refused with a toast and leaves the screen open.
        assertEquals("请选择评论!", lastToast());
        ((RatingBar) rate.findViewById(R.id.rb_pingfeng)).setRating(5);
        // Pauses so the rating change can update the title before it is read.
        pass(100);
        assertEquals("非常满意，无可挑剔", text(rate, R.id.tv_p_title));
        ((CheckBox) words.getChildAt(0).findViewById(R.id.item_text)).setChecked(true);
        ((CheckBox) words.getChildAt(2).findViewById(R.id.item_text)).setChecked(true);
        // Words at grid positions 0 and 2 are checked; the stored chat joins them with a comma.
        tap(rate, R.id.btn_submit);
        waitFor("the answer", rate::isFinishing);
        assertEquals("评论成功", lastToast());

        // After rating, the order's own chat field reads "2".
        assertEquals("2", order(id).get("chat").getAsString());
        synchronized (server.db) {
            // The newest rating is the last element of old_ratings. Its type holds the 5 stars,
            // and touid holds the courier id.
            JsonObject r = server.db.table("old_ratings").get(server.db.table("old_ratings").size() - 1);
            assertEquals("送货神速,货物完好", r.get("chat").getAsString());
            assertEquals(5.0, r.get("type").getAsDouble(), 0);
            assertEquals("9002", r.get("touid").getAsString());
        }
        // A fresh list activity is started, so the button state comes from the reloaded data and
        // not from the old views.
        orders = start(NewOrdersActivity.class);
        ListView rated = OrderListTest.list(orders, 4);
        waitFor("delivered orders", () -> rated.getAdapter().getCount() == 1 + 2);
        TextView button = OrderListTest.row(rated, 0).findViewById(R.id.btn_quxiao);
        assertEquals("已评论", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    /**
     * Files a complaint from the rating screen, then reads the courier's profile and the credit
     * page.
     */
    @Test
    public void complainAboutTheCourierAndSeeItsCredit() throws Exception {
        JsonObject u = user("13750000402", 100, 0);
        String id = carried(placed(u, "正佳广场", 23.13216, 113.32795, "10.0"), "9004", true);
        // The intent carries the order's num, not its id, as order_id; the stored complaint's
        // order_id must match it.
        String num = order(id).get("num").getAsString();
        android.content.Intent i = new android.content.Intent();
        i.putExtra("order_id", num);
        i.putExtra("qid", "9004");
        i.putExtra("car_type", "1");
        PingLueActivity rate = start(PingLueActivity.class, i);
        waitFor("the courier", () -> "刘师傅".equals(text(rate, R.id.tv_name)));
        tap(rate, R.id.tousu_id);
        TouSuActivity complain = next(rate, TouSuActivity.class);
        ListView reasons = complain.findViewById(R.id.lv_tousu);
        waitFor("the reasons", () -> reasons.getAdapter().getCount() == 5);

        // The handlers are called directly with a null view. Validation checks the text before the
        // reason, as the two toasts show.
        complain.onTiJiao(null);
        assertEquals("请填写投诉内容！", lastToast());
        type(complain, R.id.et_tousu, "到了楼下不肯上楼，还要加钱");
        complain.onTiJiao(null);
        assertEquals("请选择投诉选项！", lastToast());
        // Checking list position 2 is stored as cp_type_id "3".
        reasons.setItemChecked(2, true);
        complain.onTiJiao(null);
        waitFor("the answer", complain::isFinishing);
        assertEquals("投诉成功！", lastToast());
        synchronized (server.db) {
            JsonObject c = server.db.table("old_complaints").get(server.db.table("old_complaints").size() - 1);
            // user_id holds the courier id 9004, not the complaining user.
            assertEquals("9004", c.get("user_id").getAsString());
            assertEquals(num, c.get("order_id").getAsString());
            assertEquals("3", c.get("cp_type_id").getAsString());
            assertEquals("到了楼下不肯上楼，还要加钱", c.get("content").getAsString());
        }

        // the courier's page: a serious fault costs 5 of its 100 credit points
        android.content.Intent page = new android.content.Intent();
        page.putExtra("id", "9004");
        TaDeZhuYeActivity profile = start(TaDeZhuYeActivity.class, page);
        waitFor("the profile", () -> "刘师傅".equals(text(profile, R.id.tv_name)));
        assertEquals("摩托车", text(profile, R.id.tv_cheliang));
        assertEquals("车辆正在审核中...", text(profile, R.id.tv_chezhu));
        // The credit shown is 100 less the 5 points for the fault, so 95.
        assertEquals("信任值95分", text(profile, R.id.tv_xinren));
        assertEquals("接单13次", text(profile, R.id.tv_jie_dan));
        assertEquals("4.0分", text(profile, R.id.tv_avg));
        assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.tv_geren).getVisibility());
        profile.onXinRen(null);
        XinRenZhiActivity credit = next(profile, XinRenZhiActivity.class);
        waitFor("the credit", () -> "95".equals(text(credit, R.id.tv_fen)));
        assertEquals("0分", text(credit, R.id.tv_yiban));
        // The 5 points appear only under tv_jiaozhong; the other two grades stay at 0.
        assertEquals("5分", text(credit, R.id.tv_jiaozhong));
        assertEquals("0分", text(credit, R.id.tv_yanzhong));
    }

    /**
     * Opens the profile from an order's detail screen and checks that the call button dials the
     * courier.
     */
    @Test
    public void theCourierFromAnOrdersDetail() throws Exception {
        JsonObject u = user("13750000403", 100, 0);
        String id = placed(u, "广州塔", 23.106414, 113.324553, "12.0");
        // Calling the take endpoint through host assigns courier 9002 without any push, so the
        // detail screen reads the courier from the order itself.
        host("/old/take?order=" + id + "&courier=9002");
        android.content.Intent i = new android.content.Intent();
        i.putExtra("id", id);
        OrderFragmentDetailActivity detail = start(OrderFragmentDetailActivity.class, i);
        waitFor("the detail", () -> "王师傅".equals(text(detail, R.id.tv_name)));
        detail.onTaZhuYe(null);
        TaDeZhuYeActivity profile = next(detail, TaDeZhuYeActivity.class);
        waitFor("the profile", () -> "王师傅".equals(text(profile, R.id.tv_name)));
        // Only the prefix is checked, since the count depends on earlier data.
        assertTrue(text(profile, R.id.tv_jie_dan).startsWith("接单"));
        profile.onDianHua(null);
        // The started activity's data is the courier's tel: URI.
        assertEquals("tel:13900009002", org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity().getDataString());
    }
}
