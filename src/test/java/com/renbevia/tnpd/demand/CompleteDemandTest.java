/*
 * Publishes a full-truckload demand from the home screen and checks the order the server stores.
 * The publish form on the module's service page opens one sub-screen per section: receiver
 * address, goods, truck, price with deposit, and extra demands. Each sub-screen is filled in,
 * confirmed and brought back to the form with its result, and the form's summary texts are checked
 * before calling. A second test checks that choosing a deposit needs an amount, and that choosing
 * no deposit lets the price screen return.
 */
package com.renbevia.tnpd.demand;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengCheCarActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengCheDemandActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengCheGoodsActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengChePriceActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A full-truckload demand from the module's page to the order list. */
public class CompleteDemandTest extends DemandAppTest {

    @Test
    public void fullTruckload() {
        String phone = "13600001221";
        MainActivity main = home(phone);
        // The service page is a fragment; the publish form is a fragment nested inside it, found
        // through its child fragment manager.
        View form = form(service(main, "城际整车", "城际整车").getChildFragmentManager()).getView();

        // Tapping the layout inside row 1 of the address list opens the address screen, where
        // address() picks a receiver with an empty phone.
        rowChild((ListView) form.findViewById(R.id.lv_address), 1, R.id.lay_address);
        address(main, "西湖风景名胜区", "");
        // Loaded the day after tomorrow, in the morning.
        form.findViewById(R.id.lay_time).performClick();
        Dialog d = dialog();
        // Two steps down on each wheel: the day wheel lands on the day after tomorrow and the
        // period wheel on the morning slot, as the label check shows.
        wheel(d.findViewById(R.id.wv1), 2);
        wheel(d.findViewById(R.id.wv2), 2);
        d.findViewById(R.id.btn_submit).performClick();
        // The label puts two spaces between day and period, while the stored string below has one
        // space and the real date.
        assertEquals("后天  上午（06:00-12:00）", text(form, R.id.tv_qu_time));

        goodsCarPriceDemand(main, form, "需要定金", "200");
        assertEquals("钢材 托盘  10-20吨30方", text(form, R.id.tv_goods));
        // Both picked lengths appear in the summary, each followed by a space; the server stores
        // them as 9.6米/13米.
        assertEquals("平板车  9.6 13 ", text(form, R.id.tv_car));
        assertEquals("需要定金 月结 ", text(form, R.id.tv_dingJin));
        assertEquals("需要篷布 ", text(form, R.id.tv_demand));

        form.findViewById(R.id.btn_call).performClick();
        // The demand is posted asynchronously, so the test waits until the server holds exactly
        // one order for this phone in module 10007, then checks that the order list opened for
        // that module.
        waitFor("the demand", () -> orders(phone, 10007).size() == 1);
        assertEquals(10007, started(main, OrderActivity.class).getIntExtra("moduleId", 0));

        JsonObject o = orders(phone, 10007).get(0);
        // The expected pickup date mirrors the wheel choice: today plus two days, formatted by
        // day().
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(1, o.get("status").getAsInt());
        assertEquals(day(later) + " 上午（06:00-12:00）", o.get("latePickTimeString").getAsString());
        // Each tag picked on a sub-screen is stored as an array of objects with a single name.
        assertEquals("[{\"name\":\"钢材\"}]", o.get("goods").toString());
        assertEquals("[{\"name\":\"托盘\"}]", o.get("goodsPacking").toString());
        assertEquals("10-20吨30方", o.get("tonSquare").getAsString());
        assertEquals("平板车 9.6米/13米", o.get("carDetails").getAsString());
        assertEquals("[{\"name\":\"元/车\"}]", o.get("freightUnit").toString());
        assertEquals("6800", o.get("expectFreight").getAsString());
        assertEquals("[{\"name\":\"需要定金\"}]", o.get("deposit").toString());
        assertEquals(200.0, o.get("depositMoney").getAsDouble(), 0);
        assertEquals("0", o.get("shipperInfoMoney").getAsString());
        assertEquals("[{\"name\":\"月结\"}]", o.get("demandStatement").toString());
        assertEquals("[{\"name\":\"需要篷布\"}]", o.get("demand").toString());
        // The empty phone typed on the address screen is stored as an empty toIphone on the first
        // receiver.
        assertEquals("", o.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toIphone").getAsString());
        // No drivers field is stored, because this form was reached from the service page rather
        // than with picked drivers.
        assertFalse(o.has("drivers"));
    }

    /** A deposit must be given an amount, unless the user chooses none; the price screen keeps them until then. */
    @Test
    public void depositNeedsAnAmount() {
        MainActivity main = home("13600001222");
        View form = form(service(main, "城际整车", "城际整车").getChildFragmentManager()).getView();
        form.findViewById(R.id.tv_dingJin).performClick();
        ChengJiZhengChePriceActivity price = opened(main, ChengJiZhengChePriceActivity.class);
        tag(price, R.id.gv_yunJia, "元/吨");
        type(price, R.id.et_yunJia, "120");
        tag(price, R.id.gv_dingJin, "需要定金");
        tag(price, R.id.gv_settlement, "现结");
        tap(price, R.id.btn_queRen);
        // Confirming a deposit with no amount shows a prompt and keeps the price screen open.
        assertEquals("请填写定金金额", lastToast());
        assertFalse(price.isFinishing());

        // Switching to no deposit hides the amount row, and confirming then returns to the form.
        tag(price, R.id.gv_dingJin, "无需定金");
        assertTrue(price.findViewById(R.id.lay_dingJin).getVisibility() != View.VISIBLE);
        tap(price, R.id.btn_queRen);
        back(main, price);
        // The summary joins the deposit tag and the settlement tag, each followed by a space.
        assertEquals("无需定金 现结 ", text(form, R.id.tv_dingJin));
    }

    /** Goods: steel on pallets, 10–20 t, 30 m³; flatbeds of 9.6 m and 13 m; 6800 yuan a truck, a deposit, monthly. */
    static void goodsCarPriceDemand(Activity host, View form, String deposit, String amount) {
        form.findViewById(R.id.tv_goods).performClick();
        // Each section screen is started for a result; opened() takes that intent from the host
        // and starts the screen for real.
        ChengJiZhengCheGoodsActivity goods = opened(host, ChengJiZhengCheGoodsActivity.class);
        tag(goods, R.id.gv_goods, "钢材");
        tag(goods, R.id.gv_pack, "托盘");
        type(goods, R.id.et_weight, "10");
        type(goods, R.id.et_weight_end, "20");
        type(goods, R.id.et_volume, "30");
        tap(goods, R.id.btn_queRen);
        // back() returns the screen's result to the host, so the form's summary is updated before
        // the next section is opened.
        back(host, goods);

        form.findViewById(R.id.tv_car).performClick();
        ChengJiZhengCheCarActivity car = opened(host, ChengJiZhengCheCarActivity.class);
        tag(car, R.id.gv_car_type, "平板车");
        // Tapping two lengths selects both, and both end up in the order's carDetails.
        tag(car, R.id.gv_car_length, "9.6");
        tag(car, R.id.gv_car_length, "13");
        tap(car, R.id.btn_queRen);
        back(host, car);

        form.findViewById(R.id.tv_dingJin).performClick();
        ChengJiZhengChePriceActivity price = opened(host, ChengJiZhengChePriceActivity.class);
        tag(price, R.id.gv_yunJia, "元/车");
        type(price, R.id.et_yunJia, "6800");
        tag(price, R.id.gv_dingJin, deposit);
        type(price, R.id.et_dingJin, amount);
        tag(price, R.id.gv_settlement, "月结");
        tap(price, R.id.btn_queRen);
        back(host, price);

        form.findViewById(R.id.tv_demand).performClick();
        ChengJiZhengCheDemandActivity demand = opened(host, ChengJiZhengCheDemandActivity.class);
        tag(demand, R.id.gv_demand, "需要篷布");
        tap(demand, R.id.btn_queRen);
        back(host, demand);
    }
}
