/*
 * Drives the line (LTL) request flow against the test server. openForm starts the form with the
 * tab id. post fills in the destination, the goods and one extra service through their
 * sub-screens, and returns the newest row of the server's "line" table. The tests then follow the
 * matching-driver list, the booking confirmation, payment from the account balance and the waiting
 * screen. User and request rows are the server's own JSON objects, so assertions read them
 * directly, and the shortfall test edits the balance under the server.db lock.
 */
package com.renbevia.tnpd.old.carpool;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.DriverLingInfoActivity;
import com.renbevia.tnpd.ui.FeiYunLingActivity;
import com.renbevia.tnpd.ui.LingDanZhuanXianActivity;
import com.renbevia.tnpd.ui.LingDanZhuanXianSuccessActivity;
import com.renbevia.tnpd.ui.LingSucceedActivity;
import com.renbevia.tnpd.ui.LingTaSongActivity;
import com.renbevia.tnpd.ui.LingWaitActivity;
import com.renbevia.tnpd.ui.OrderLingFragmentDetailActivity;
import com.renbevia.tnpd.ui.PingLeiHyActivity;
import com.renbevia.tnpd.ui.XuQiuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Posting an LTL line request from the main map's line tab, choosing a line driver, paying, waiting. */
public class LineRequestTest extends CarpoolTest {

    /** The line form as the main map's post button opens it (its tab id). */
    static LingDanZhuanXianActivity openForm() {
        Intent i = new Intent();
        i.putExtra("id", "401");
        LingDanZhuanXianActivity form = start(LingDanZhuanXianActivity.class, i);
        // settle lets the form finish loading its start address before callers read it; the first
        // test relies on this when checking the origin text.
        settle();
        return form;
    }

    /** Fills the form: a destination in the city's row, goods, one extra service; returns what was posted. */
    JsonObject post(LingDanZhuanXianActivity form, String city, String keyword, int extra) {
        // The destination goes through the shared address picker with a city row, a search keyword
        // and a contact phone.
        tapView(form.findViewById(R.id.tv_addres_end));
        pickAddress(form, city, keyword, "13800138000");
        tapView(form.findViewById(R.id.tv_pinglei));
        PingLeiHyActivity goods = next(form, PingLeiHyActivity.class);
        // Grid position 1 of the goods screen gives the goods type checked later. The weight is
        // typed in kilograms and comes back posted as tonnes: 800 becomes 0.8.
        tapRow((AdapterView<?>) goods.findViewById(R.id.gv_pinglei), 1);
        type(goods, R.id.et_weight, "800");
        tap(goods, R.id.iv_d);
        type(goods, R.id.et_bulk, "3");
        tap(goods, R.id.btn_qr);
        back(form, goods);
        tapView(form.findViewById(R.id.tv_ewxq));
        XuQiuActivity extras = next(form, XuQiuActivity.class);
        // extra is the grid position of the one extra service. Position 0 ends up as is_sm "1" and
        // position 1 as is_sh "1" in the posted row.
        tapRow((AdapterView<?>) extras.findViewById(R.id.gv_xuqiu), extra);
        tapText(extras, "确认");
        back(form, extras);
        tapText(form, "发布");
        // The form finishes only after a successful post. The return value assumes the server
        // appended the request, so the table's last row is this one.
        waitFor("posted", form::isFinishing);
        return server.db.table("line").get(server.db.table("line").size() - 1);
    }

    @Test
    public void postChooseDriverPayAndWait() throws Exception {
        JsonObject u = user("13920000301", 2000);
        // The push manager is initialized so the transmission delivered later in this test reaches
        // the app.
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        LingDanZhuanXianActivity form = openForm();
        assertTrue(text(form, R.id.tv_addres).startsWith("广州市天河区-天河城"));
        JsonObject g = post(form, "上海城区", "陆家嘴", 0);
        assertEquals("1", g.get("status").getAsString());
        assertEquals("服饰", g.get("goods_type").getAsString());
        assertEquals(0.8, g.get("weight").getAsDouble(), 0);
        assertEquals("1", g.get("is_sm").getAsString());
        assertEquals("310115", g.get("end_area_code").getAsString());

        LingDanZhuanXianSuccessActivity posted = next(form, LingDanZhuanXianSuccessActivity.class);
        ListView lines = (ListView) posted.findViewById(R.id.lv_driver);
        // The Guangzhou-Shanghai lines that fetch the goods, fastest first, each priced for 0.8 t and 3 m³.
        waitFor("line drivers", () -> lines.getAdapter().getCount() == 2);
        assertEquals("黄师傅", row(lines, 0, R.id.tv_name));
        // The list shows each line's price for these goods: 300.0 for the first line and 280.0 for
        // the second.
        assertEquals("300.0", row(lines, 0, R.id.tv_yufei));
        assertEquals("张师傅", row(lines, 1, R.id.tv_name));
        assertEquals("280.0", row(lines, 1, R.id.tv_yufei));
        waitFor("request", () -> text(posted, R.id.tv_d_address).startsWith("陆家嘴"));

        // Position 1 is the second line. Its detail screen shows fees worked out for these goods,
        // not the line's base prices: a pickup fee of 30.0 and a delivery fee of 0.0.
        tapRow(lines, 1);
        DriverLingInfoActivity line = next(posted, DriverLingInfoActivity.class);
        waitFor("fees for these goods", () -> text(line, R.id.tv_q_fei).equals("30.0元"));
        assertEquals("0.0元", text(line, R.id.tv_s_fei));
        assertEquals("广州市-白云区", text(line, R.id.tv_f_address));

        // Booking from row 0 opens the confirmation screen and finishes the list screen.
        tapView(lines.getAdapter().getView(0, null, lines).findViewById(R.id.btn_song));
        LingTaSongActivity confirm = next(posted, LingTaSongActivity.class);
        assertTrue(posted.isFinishing());
        settle();
        // 325.0 is the 300.0 freight plus the 25.0 pickup fee, the two parts the fee breakdown
        // screen shows.
        assertEquals("325.0", text(confirm, R.id.tv_yufei));
        tapText(confirm, "元（明细）");
        FeiYunLingActivity fees = next(confirm, FeiYunLingActivity.class);
        assertEquals("300.0元", text(fees, R.id.tv_jifei));
        assertEquals("25.0", text(fees, R.id.tv_q_fei));

        tapText(confirm, "确认");
        waitFor("paid", confirm::isFinishing);
        // Paying takes the fare from the seeded balance, 2000 − 325 = 1675, and records the chosen
        // line's driver on the request.
        assertEquals(1675, u.get("balance").getAsDouble(), 0.001);
        assertEquals("5002", g.get("driver_id").getAsString());
        LingWaitActivity waiting = next(confirm, LingWaitActivity.class);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString()
                .contains("扣除325.0运费"));
        tapText(waiting, "确定");

        // The driver takes it in his app; the push tells the shipper's app.
        PushManager.deliverTransmission(RuntimeEnvironment.getApplication(), host("/old/line/take?id=" + g.get("id").getAsString()));
        waitFor("taken", waiting::isFinishing);
        LingSucceedActivity taken = next(waiting, LingSucceedActivity.class);
        waitFor("driver", () -> text(taken, R.id.tv_name).equals("黄师傅"));
        // 256 taken before, and this one.
        assertEquals("257", text(taken, R.id.tv_danshu));

        tapText(taken, "查看订单");
        OrderLingFragmentDetailActivity detail = next(taken, OrderLingFragmentDetailActivity.class);
        waitFor("order", () -> text(detail, R.id.tv_zhuangtai).equals("待取货"));
        // The pickup code shown in the order detail must equal the take_code the server stored on
        // the request.
        assertEquals("取货码：" + g.get("take_code").getAsString(), text(detail, R.id.tv_quhuoma));
        assertEquals("专线", text(detail, R.id.tv_chexing));
    }

    /** A request with no goods is not posted; a request between cities no line serves finds no driver. */
    @Test
    public void noGoodsAndNoLine() {
        user("13920000302", 2000);
        // The row count is taken before the empty post, so that post can be shown to add nothing.
        int before = server.db.table("line").size();
        LingDanZhuanXianActivity form = openForm();
        tapText(form, "发布");
        assertEquals("请选择货物详情！", lastToast());
        // pass(100) gives any stray request time to reach the server before the table is counted
        // again.
        pass(100);
        assertEquals(before, server.db.table("line").size());

        // Extra position 1 asks for delivery (is_sh). No line serves this destination, so the list
        // loads empty and the no-driver toast appears.
        JsonObject g = post(form, "北京城区", "国贸", 1);
        assertEquals("110105", g.get("end_area_code").getAsString());
        assertEquals("1", g.get("is_sh").getAsString());
        LingDanZhuanXianSuccessActivity posted = next(form, LingDanZhuanXianSuccessActivity.class);
        waitFor("no driver", () -> "该线路暂无专线司机".equals(lastToast()));
        assertEquals(0, ((ListView) posted.findViewById(R.id.lv_driver)).getAdapter().getCount());
    }

    /**
     * Choosing a driver with too little balance brings the top-up prompt and takes nothing; after a top-up the fare
     * is paid, and cancelling while waiting returns it.
     */
    @Test
    public void shortfallThenCancelWhileWaiting() {
        JsonObject u = user("13920000303", 100);
        LingDanZhuanXianActivity form = openForm();
        // Extra position 1 again, so only lines that deliver to the door are listed.
        JsonObject g = post(form, "上海城区", "陆家嘴", 1);
        LingDanZhuanXianSuccessActivity posted = next(form, LingDanZhuanXianSuccessActivity.class);
        ListView lines = (ListView) posted.findViewById(R.id.lv_driver);
        // Lines that deliver to the door: the Baiyun and the Haizhu one.
        waitFor("line drivers", () -> lines.getAdapter().getCount() == 2);
        assertEquals("张师傅", row(lines, 0, R.id.tv_name));
        tapView(lines.getAdapter().getView(0, null, lines).findViewById(R.id.btn_song));
        LingTaSongActivity confirm = next(posted, LingTaSongActivity.class);
        settle();
        // 280 freight (0.8 t at 0.35/kg), 40 for delivering.
        assertEquals("320.0", text(confirm, R.id.tv_yufei));

        // With a balance of 100 against a fare of 320, confirming only brings up the prompt. The
        // balance is unchanged and driver_id stays an empty string.
        tapText(confirm, "确认");
        waitFor("prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString()
                .startsWith("账户余额100.0元，不足支付320.0元"));
        assertEquals(100, u.get("balance").getAsDouble(), 0);
        assertEquals("", g.get("driver_id").getAsString());
        tapText(confirm, "去充值");

        synchronized (server.db) {
            // The top-up is written straight into the server's user row, under the same lock the
            // server uses, instead of going through a payment screen.
            u.addProperty("balance", 500.0);
        }
        tapText(confirm, "确认");
        waitFor("paid", confirm::isFinishing);
        // 500 − 320 = 180 after the second confirm.
        assertEquals(180, u.get("balance").getAsDouble(), 0.001);
        LingWaitActivity waiting = next(confirm, LingWaitActivity.class);
        tapText(waiting, "确定");
        // Tapping "确定" first dismisses the payment dialog. Cancelling then sets status 5 and puts
        // the full 320 back, bringing the balance to 500.
        tapText(waiting, "取消订单");
        waitFor("cancelled", waiting::isFinishing);
        assertEquals("取消成功，已退回320.0元", lastToast());
        assertEquals("5", g.get("status").getAsString());
        assertEquals(500, u.get("balance").getAsDouble(), 0.001);
    }

}
