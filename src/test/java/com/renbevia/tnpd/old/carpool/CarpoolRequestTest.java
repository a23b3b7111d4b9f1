/*
 * Drives the older carpool request form end to end against the test server. openForm() starts the
 * form with the carpool tab id, and fill() picks the time, vehicle length, destination and goods.
 * Both are shared with the other carpool tests. The tests then post the request, check the
 * server's carpool row and the user's balance, follow the success screen to its drivers and
 * request details, and cancel. They also cover the form's checks, which run in a fixed order, and
 * a bid too low for the fare. Child screens pass their results back through back(form, child), so
 * each pick must be handed back before the form is read.
 */
package com.renbevia.tnpd.old.carpool;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.DriverInfoActivity;
import com.renbevia.tnpd.ui.FeiYunShunActivity;
import com.renbevia.tnpd.ui.GoodserInfoActivity;
import com.renbevia.tnpd.ui.HuoXianActivity;
import com.renbevia.tnpd.ui.PingLeiHyActivity;
import com.renbevia.tnpd.ui.ShunFeiCheActivity;
import com.renbevia.tnpd.ui.ShunFeiCheSuccessActivity;
import com.renbevia.tnpd.ui.XuQiuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Posting a carpool freight request from the main map's carpool tab, its matching drivers, cancelling it. */
public class CarpoolRequestTest extends CarpoolTest {

    /** The carpool form as the main map's post button opens it (its tab id). */
    static ShunFeiCheActivity openForm() {
        // "301" is the id of the carpool tab; the form's default vehicle type follows from it.
        Intent i = new Intent();
        i.putExtra("id", "301");
        ShunFeiCheActivity form = start(ShunFeiCheActivity.class, i);
        settle();
        return form;
    }

    /** Fills the form: pickup time, a destination in Shanghai, goods, and returns it priced. */
    static void fill(ShunFeiCheActivity form, String weight, String bulk) {
        // Opens the time picker and confirms its preset time.
        tapView(form.findViewById(R.id.lay_time));
        tapText(form, "确定");
        tapView(form.findViewById(R.id.tv_chechang));
        // Row 1 of the vehicle-length dialog gives "3.3米".
        tapRow((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list_view), 1);
        tapView(form.findViewById(R.id.tv_addres_end));
        // The destination is the first POI for 虹桥 in 上海城区; the form then shows it starting with
        // 上海虹桥站.
        pickAddress(form, "上海城区", "虹桥", "13800138000");
        tapView(form.findViewById(R.id.tv_pinglei));
        PingLeiHyActivity goods = next(form, PingLeiHyActivity.class);
        // Grid item 2 is the 家电 category.
        tapRow((AdapterView<?>) goods.findViewById(R.id.gv_pinglei), 2);
        type(goods, R.id.et_weight, weight);
        type(goods, R.id.et_bulk, bulk);
        tap(goods, R.id.btn_qr);
        // The goods screen's result reaches the form only through back(); settle() then lets the
        // form redraw its price.
        back(form, goods);
        settle();
    }

    @Test
    public void postSeeDriversAndCancel() {
        // A starting balance of 3000 is enough to pay the prepayment at once.
        JsonObject u = user("13920000101", 3000);
        ShunFeiCheActivity form = openForm();
        assertEquals("小货车", text(form, R.id.tv_chexing));
        fill(form, "1.2", "5");
        assertTrue(text(form, R.id.tv_qu_time).endsWith("之前"));
        assertEquals("3.3米", text(form, R.id.tv_chechang));
        assertTrue(text(form, R.id.tv_addres_end).startsWith("上海虹桥站"));
        assertTrue(text(form, R.id.tv_pinglei).startsWith("家电"));

        tapView(form.findViewById(R.id.tv_huoxian));
        HuoXianActivity insurance = next(form, HuoXianActivity.class);
        type(insurance, R.id.et_bxje, "3000");
        // Insuring 3000 gives a premium shown as 9.00.
        assertEquals("9.00", text(insurance, R.id.tv_bf));
        tap(insurance, R.id.btn_tb);
        back(form, insurance);
        tapView(form.findViewById(R.id.tv_ewxq));
        XuQiuActivity extras = next(form, XuQiuActivity.class);
        // Item 0 of the extras grid is 搬运.
        tapRow((AdapterView<?>) extras.findViewById(R.id.gv_xuqiu), 0);
        tapText(extras, "确认");
        back(form, extras);
        settle();
        assertEquals("搬运", text(form, R.id.tv_ewxq));
        // The fare is read from the form rather than fixed, and later checks compare against this
        // value.
        double shown = Double.parseDouble(text(form, R.id.tv_yufei));
        assertTrue(shown > 9);

        tapText(form, "发布");
        // The form finishes once the request has been posted.
        waitFor("posted", form::isFinishing);
        // The newest row of the carpool table is the request just posted.
        JsonObject g = server.db.table("carpool").get(server.db.table("carpool").size() - 1);
        assertEquals("1", g.get("status").getAsString());
        assertEquals(u.get("uid").getAsString(), g.get("uid").getAsString());
        // 310112 is the area code stored for the chosen Shanghai destination.
        assertEquals("310112", g.get("end_city_code").getAsString());
        // The balance drops by exactly the shown fare, to within 0.001.
        assertEquals(3000 - shown, u.get("balance").getAsDouble(), 0.001);

        ShunFeiCheSuccessActivity posted = next(form, ShunFeiCheSuccessActivity.class);
        ListView drivers = (ListView) posted.findViewById(R.id.lv_driver);
        // Two drivers match; the request header reports the same count in tv_geshu.
        waitFor("drivers", () -> drivers.getAdapter().getCount() == 2);
        waitFor("request", () -> text(posted, R.id.tv_geshu).equals("2"));
        assertTrue(text(posted, R.id.tv_d_address).startsWith("上海虹桥站"));
        // The success screen shows the server's total_account as the fare.
        assertEquals(g.get("total_account").getAsString(), text(posted, R.id.tv_yufei));

        tapRow(drivers, 0);
        DriverInfoActivity driver = next(posted, DriverInfoActivity.class);
        waitFor("driver", () -> text(driver, R.id.tv_username).equals("李师傅"));
        assertEquals("小货车  粤A12345", text(driver, R.id.tv_car));

        tapView(posted.findViewById(R.id.tv_f_address));
        GoodserInfoActivity info = next(posted, GoodserInfoActivity.class);
        assertTrue(text(info, R.id.tv_pinglei).startsWith("家电"));
        assertEquals("搬运", text(info, R.id.tv_ewxq));
        // The insurance line prints the doubles as 3000.0 and 9.0.
        assertEquals("保额3000.0  保费9.0", text(info, R.id.tv_baoxian));

        // Cancelling asks for a confirmation before it reaches the server.
        tap(posted, R.id.btn_right);
        tapText(posted, "确定");
        waitFor("cancelled", posted::isFinishing);
        assertEquals("取消订单成功", lastToast());
        // The cancelled request has status "7", and the fare is refunded, bringing the balance
        // back to 3000.
        assertEquals("7", g.get("status").getAsString());
        assertEquals(3000, u.get("balance").getAsDouble(), 0.001);
    }

    /** Publishing before the pickup time, the goods (a request with no goods) or the vehicle length is chosen. */
    @Test
    public void formChecks() {
        user("13920000102", 3000);
        // The table size is recorded first so the end of the test can show that none of the
        // refused attempts stored a row.
        int before = server.db.table("carpool").size();
        ShunFeiCheActivity form = openForm();
        tapText(form, "发布");
        // The checks run in this order: pickup time, then goods, then vehicle length; each later
        // check is reached only once the earlier one passes.
        assertEquals("请选择取货时间！", lastToast());
        tapView(form.findViewById(R.id.lay_time));
        tapText(form, "确定");
        tapText(form, "发布");
        assertEquals("请选择货物详情！", lastToast());

        tapView(form.findViewById(R.id.tv_pinglei));
        PingLeiHyActivity goods = next(form, PingLeiHyActivity.class);
        // Confirming with no category picked or typed is refused.
        tap(goods, R.id.btn_qr);
        assertEquals("请选择或填写品类！", lastToast());
        // A typed category stands in for a grid pick.
        type(goods, R.id.et_pinglei, "茶叶");
        type(goods, R.id.et_weight, "0.5");
        type(goods, R.id.et_bulk, "2");
        tap(goods, R.id.btn_qr);
        back(form, goods);
        // The form shows the category, weight and volume as "茶叶  0.5吨 2方".
        assertEquals("茶叶  0.5吨 2方", text(form, R.id.tv_pinglei));
        tapText(form, "发布");
        assertEquals("请选择货车车长！", lastToast());
        // Gives any late request time to arrive before the table size is compared.
        pass(100);
        assertEquals(before, server.db.table("carpool").size());
    }

    /**
     * A bid below the lowest share of the computed fare is refused; a bid above it is posted, and a balance that
     * can't pay the prepayment brings the top-up or pay-online prompt, with nothing taken from the balance.
     */
    @Test
    public void bidAndShortfall() {
        // A balance of 10 cannot cover the prepayment, which leads to the shortfall prompt.
        JsonObject u = user("13920000103", 10);
        ShunFeiCheActivity form = openForm();
        fill(form, "1", "4");
        double fare = Double.parseDouble(text(form, R.id.tv_yufei));

        tapView(form.findViewById(R.id.tv_yufei));
        FeiYunShunActivity fees = next(form, FeiYunShunActivity.class);
        // The lowest allowed bid is 80% of the fare, rounded to cents; for example a fare of
        // 123.45 gives 98.76.
        double lowest = Math.round(fare * 0.8 * 100) / 100.0;
        assertEquals("派给所有飞鸽不低于" + (float) lowest + "元", ((EditText) fees.findViewById(R.id.et_cj)).getHint().toString());
        // A bid of 100 is taken to be under the lowest share for this fare, as the refusal below
        // shows.
        type(fees, R.id.et_cj, "100");
        tap(fees, R.id.btn_cj);
        back(form, fees);
        assertEquals("100.0", text(form, R.id.tv_yufei));
        tapText(form, "发布");
        assertEquals("派给所有途鸟不低于" + (float) lowest + "元!", lastToast());

        tapView(form.findViewById(R.id.tv_yufei));
        fees = next(form, FeiYunShunActivity.class);
        // While a bid is set, the same button reads 取消出价 and removes the bid.
        assertEquals("取消出价", text(fees, R.id.btn_cj));
        tap(fees, R.id.btn_cj);
        back(form, fees);
        settle();
        tapView(form.findViewById(R.id.tv_yufei));
        fees = next(form, FeiYunShunActivity.class);
        // The second bid is the fare's integer part plus 50; for example 123.45 gives 173, shown
        // as "173.0".
        type(fees, R.id.et_cj, String.valueOf((int) fare + 50));
        tap(fees, R.id.btn_cj);
        back(form, fees);
        assertEquals(String.valueOf((float) ((int) fare + 50)), text(form, R.id.tv_yufei));

        tapText(form, "发布");
        // Only the shortfall prompt has a tv_info view, so the wait skips any other dialog.
        waitFor("prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
        assertEquals("去充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)).getText().toString());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString()
                .startsWith("账户余额10.0元，不足支付" + ((int) fare + 50) + ".0元"));
        // The form stays open while the prompt is showing.
        assertFalse(form.isFinishing());
        JsonObject g = server.db.table("carpool").get(server.db.table("carpool").size() - 1);
        // The request is stored unpaid: status "0", is_account "2" and account equal to the bid,
        // while the balance stays at 10.
        assertEquals("0", g.get("status").getAsString());
        assertEquals("2", g.get("is_account").getAsString());
        assertEquals((int) fare + 50, g.get("account").getAsDouble(), 0);
        assertEquals(10, u.get("balance").getAsDouble(), 0);
    }
}
