/*
 * Covers the city special-vehicle module 10005 through the form on its page. The cases are a
 * one-off demand for tomorrow, a weekly long-term demand to districts of another city, a
 * drop-point count confirmed from a Beijing location, an interval schedule whose end follows its
 * start, the checks when receiver or goods are missing, and the banner pages of three modules.
 * Most tests follow one path: the receiver or districts, then a time from a wheel dialog, then
 * goodsCarDemand for goods, vehicle and demand screens, then btn_call. After that the test waits
 * until the server holds one order for its own phone and module 10005. Each test signs in with its
 * own phone number, so order counts stay apart between tests.
 */
package com.renbevia.tnpd.demand;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheCarActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheDemandActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheDistrictActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheGoodsActivity;
import com.renbevia.tnpd.activity.view.CityActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A city special-vehicle demand, one-off or long-term, from the module's page to the order list. */
public class SpecialDemandTest extends DemandAppTest {

    @Test
    public void oneOffDemand() {
        String phone = "13600001201";
        MainActivity main = home(phone);
        Fragment page = service(main, "城配专车", "城配专车");
        View form = form(page.getChildFragmentManager()).getView();

        rowChild((ListView) form.findViewById(R.id.lv_address), 1, R.id.lay_address);
        address(main, "西湖文化广场", "13912345678");

        // 临时任务 is checked: tomorrow, 9:30.
        form.findViewById(R.id.lay_time).performClick();
        Dialog d = dialog();
        // With 临时任务 the dialog has day, hour and minute wheels. wv1 moved once gives 明天, three
        // calls of 3 on the hour wheel give 9点, and wv3 at 3 is shown as 30分.
        wheel(d.findViewById(R.id.wv1), 1);
        WheelView hours = d.findViewById(R.id.wv2);
        wheel(hours, 3);
        wheel(hours, 3);
        wheel(hours, 3);
        wheel(d.findViewById(R.id.wv3), 3);
        d.findViewById(R.id.btn_submit).performClick();
        // The label writes the hour unpadded as 9点30分, while the stored string pads it to 09:30.
        assertEquals("明天  9点30分之前", text(form, R.id.tv_qu_time));

        goodsCarDemand(main, form);
        // 日用百货 is listed before 家电 although goodsCarDemand tags 家电 first, and the stored goods
        // array keeps that same order. The rest of the line is the note, the 市内配送 service and
        // 1.5吨3方 built from weight and volume.
        assertEquals("日用百货 家电 易碎市内配送 1.5吨3方", text(form, R.id.tv_goods));
        assertEquals("小货车 ", text(form, R.id.tv_car));
        assertEquals("回单结 需要搬运 ", text(form, R.id.tv_demand));

        form.findViewById(R.id.btn_call).performClick();
        waitFor("the demand", () -> orders(phone, 10005).size() == 1);
        assertEquals(10005, started(main, OrderActivity.class).getIntExtra("moduleId", 0));

        JsonObject o = orders(phone, 10005).get(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(1, o.get("status").getAsInt());
        // mode 1 is the one-off demand, checked by default, and the long-term tests expect 2.
        assertEquals(1, o.get("mode").getAsInt());
        assertEquals(day(tomorrow) + " 09:30之前", o.get("latePickTimeString").getAsString());
        assertEquals("[{\"name\":\"日用百货\"},{\"name\":\"家电\"}]", o.get("goods").toString());
        assertEquals("易碎", o.get("goodsDetails").getAsString());
        assertEquals("1.5", o.get("goodsWeight").getAsString());
        assertEquals("小货车", o.get("carDetails").getAsString());
        // The freight typed into et_yunJia on the demand screen is stored as the string 350.
        assertEquals("350", o.get("expectFreight").getAsString());
        assertEquals("[{\"name\":\"回单结\"}]", o.get("demandStatement").toString());
        JsonObject to = o.getAsJsonArray("toModel").get(0).getAsJsonObject();
        assertEquals("西湖文化广场", to.get("toLocation").getAsString());
        assertEquals("13912345678", to.get("toIphone").getAsString());
        assertFalse(o.has("drivers"));
    }

    @Test
    public void longTermDemandToDistricts() {
        String phone = "13600001202";
        MainActivity main = home(phone);
        View form = form(service(main, "城配专车", "城配专车").getChildFragmentManager()).getView();

        // Receivers not known yet: districts of another city and a number of drop points.
        form.findViewById(R.id.iv_address).performClick();
        ChengPeiZhuanCheDistrictActivity district = opened(main, ChengPeiZhuanCheDistrictActivity.class);
        waitFor("districts", () -> ((android.widget.GridView) district.findViewById(R.id.gv_district)).getAdapter().getCount() == 3);
        tap(district, R.id.tv_city);
        CityActivity city = opened(district, CityActivity.class);
        // The city list becomes shown only once it has loaded. Searching 广州, tapping 广州市 and going
        // back sets the district screen's city, whose districts are tagged next.
        waitFor("cities", () -> {
            pass(100);
            return city.findViewById(R.id.lay_city).isShown();
        });
        type(city, R.id.et_search, "广州");
        pass(100);
        tapText(city.findViewById(R.id.lay_city), "广州市");
        back(district, city);
        assertEquals("广州市", text(district, R.id.tv_city));
        // Two districts are tagged with a range of 3 to 5 drop points, and once confirmed the
        // receiver list on the form has 2 rows.
        tag(district, R.id.gv_district, "天河区");
        tag(district, R.id.gv_district, "海珠区");
        type(district, R.id.et_number, "3");
        type(district, R.id.et_number_end, "5");
        tap(district, R.id.btn_queRen);
        back(main, district);
        ListView receivers = form.findViewById(R.id.lv_address);
        assertEquals(2, receivers.getAdapter().getCount());

        // 长期任务: every Monday and Wednesday at 8:30.
        form.findViewById(R.id.tv_changQi).performClick();
        form.findViewById(R.id.lay_time).performClick();
        Dialog d = dialog();
        LinearLayout days = d.findViewById(R.id.lay_day);
        // In long-term mode the dialog shows weekday buttons, and children 0 and 2 come out as 1、3
        // in the label and 一、三 in the stored string. The hour wheel wv1 moves 3+3+2 = 8 for 8点,
        // and wv2 at 3 gives 30 minutes.
        days.getChildAt(0).performClick();
        days.getChildAt(2).performClick();
        WheelView hours = d.findViewById(R.id.wv1);
        wheel(hours, 3);
        wheel(hours, 3);
        wheel(hours, 2);
        wheel(d.findViewById(R.id.wv2), 3);
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("每周（1、3）  8点 30分取货 ", text(form, R.id.tv_qu_time));

        goodsCarDemand(main, form);
        form.findViewById(R.id.btn_call).performClick();
        waitFor("the demand", () -> orders(phone, 10005).size() == 1);
        assertEquals(10005, started(main, OrderActivity.class).getIntExtra("moduleId", 0));

        JsonObject o = orders(phone, 10005).get(0);
        assertEquals(2, o.get("mode").getAsInt());
        assertEquals("每周一、三 08:30", o.get("latePickTimeString").getAsString());
        // addrType 3 marks receivers given as districts. toLocation names one district followed by
        // 等, while toAddress lists both districts, 海珠区 before 天河区, although 天河区 was tagged first.
        assertEquals(3, o.get("addrType").getAsInt());
        JsonObject to = o.getAsJsonArray("toModel").get(0).getAsJsonObject();
        assertEquals("海珠区等，3-5个配送点", to.get("toLocation").getAsString());
        assertEquals("海珠区，天河区，3-5个配送点", to.get("toAddress").getAsString());
    }

    /** Located in Beijing, which the district file names 北京城区: a count of drop points alone is confirmed. */
    @Test
    public void dropPointsInBeijing() {
        // These properties are set before home, so the app starts located in 东城区 of 北京市.
        System.setProperty("amap.location", "39.908823,116.39747");
        System.setProperty("amap.location.province", "北京市");
        System.setProperty("amap.location.city", "北京市");
        System.setProperty("amap.location.district", "东城区");
        System.setProperty("amap.location.adcode", "110101");
        System.setProperty("amap.location.poi", "王府井");
        System.setProperty("amap.location.road", "王府井大街");
        System.setProperty("amap.location.street", "王府井大街1号");
        System.setProperty("amap.location.address", "北京市东城区王府井大街1号");
        MainActivity main = home("13600001206");
        View form = form(service(main, "城配专车", "城配专车").getChildFragmentManager()).getView();

        form.findViewById(R.id.iv_address).performClick();
        ChengPeiZhuanCheDistrictActivity district = opened(main, ChengPeiZhuanCheDistrictActivity.class);
        // The district screen takes its city, 北京市, from that location. Only the lower drop-point
        // count is typed and no district is tagged, yet confirming finishes the screen with result
        // code 14 and the form gains the same 2 receiver rows.
        assertEquals("北京市", text(district, R.id.tv_city));
        type(district, R.id.et_number, "3");
        tap(district, R.id.btn_queRen);
        assertEquals(14, shadowOf(district).getResultCode());
        back(main, district);
        assertEquals(2, ((ListView) form.findViewById(R.id.lv_address)).getAdapter().getCount());
    }

    /** The interval schedule's end day counts from the start day picked, not from today. */
    @Test
    public void intervalEndsAfterItsStart() {
        String phone = "13600001203";
        MainActivity main = home(phone);
        View form = form(service(main, "城配专车", "城配专车").getChildFragmentManager()).getView();
        rowChild((ListView) form.findViewById(R.id.lv_address), 1, R.id.lay_address);
        address(main, "杭州东站", "13912345679");

        form.findViewById(R.id.tv_changQi).performClick();
        form.findViewById(R.id.lay_time).performClick();
        Dialog d = dialog();
        // rb_2 switches the dialog to an interval. wv11 moved 3 sets the start day, the end wheel
        // is left alone, and wv33 moved 3+3+2 = 8 gives 08:00.
        d.findViewById(R.id.rb_2).performClick();
        wheel(d.findViewById(R.id.wv11), 3);
        WheelView hours = d.findViewById(R.id.wv33);
        wheel(hours, 3);
        wheel(hours, 3);
        wheel(hours, 2);
        d.findViewById(R.id.btn_submit).performClick();

        goodsCarDemand(main, form);
        form.findViewById(R.id.btn_call).performClick();
        waitFor("the demand", () -> orders(phone, 10005).size() == 1);

        // start is today plus 3, matching wv11's 3 steps. end is today plus 4, one day after the
        // picked start rather than one day after today.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 4);
        JsonObject o = orders(phone, 10005).get(0);
        assertEquals(2, o.get("mode").getAsInt());
        assertEquals(day(start) + "至" + day(end) + " 每天08:00", o.get("latePickTimeString").getAsString());
    }

    /** Sending without goods opens the goods screen, which keeps a user who chose none; no receiver: a toast. */
    @Test
    public void noGoodsNoReceiver() {
        String phone = "13600001204";
        MainActivity main = home(phone);
        View form = form(service(main, "城配专车", "城配专车").getChildFragmentManager()).getView();

        // With no receiver yet, sending only shows the 请输入收货地址 toast and starts no activity.
        form.findViewById(R.id.btn_call).performClick();
        assertEquals("请输入收货地址", lastToast());
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);

        rowChild((ListView) form.findViewById(R.id.lv_address), 1, R.id.lay_address);
        address(main, "西湖文化广场", "13912345678");
        form.findViewById(R.id.lay_time).performClick();
        Dialog d = dialog();
        wheel(d.findViewById(R.id.wv1), 1);
        d.findViewById(R.id.btn_submit).performClick();

        // With receiver and time set but no goods, sending opens the goods screen. A service, a
        // volume and a weight alone are not enough: confirming without a goods kind shows a toast,
        // the screen stays open and no order is stored.
        form.findViewById(R.id.btn_call).performClick();
        ChengPeiZhuanCheGoodsActivity goods = opened(main, ChengPeiZhuanCheGoodsActivity.class);
        tag(goods, R.id.gv_service, "市内配送");
        type(goods, R.id.et_volume, "3");
        type(goods, R.id.et_weight, "1");
        tap(goods, R.id.btn_queRen);
        assertEquals("请选择货物详情", lastToast());
        assertFalse(goods.isFinishing());
        assertTrue(orders(phone, 10005).isEmpty());
    }

    /** Goods (services, two kinds, 3 m³, 1.5 t, 20 pieces, a note), a small van, 350 yuan paid on receipt, carrying. */
    static void goodsCarDemand(Activity host, View form) {
        // Opens the goods, vehicle and demand screens from the form in that order. Each is
        // confirmed with btn_queRen and handed back to host before the next field is tapped, so
        // the three summary fields of form are set on return.
        form.findViewById(R.id.tv_goods).performClick();
        ChengPeiZhuanCheGoodsActivity goods = opened(host, ChengPeiZhuanCheGoodsActivity.class);
        tag(goods, R.id.gv_service, "市内配送");
        tag(goods, R.id.gv_goods, "家电");
        tag(goods, R.id.gv_goods, "日用百货");
        type(goods, R.id.et_volume, "3");
        type(goods, R.id.et_weight, "1.5");
        type(goods, R.id.et_total, "20");
        type(goods, R.id.et_hint, "易碎");
        tap(goods, R.id.btn_queRen);
        back(host, goods);

        form.findViewById(R.id.tv_car).performClick();
        ChengPeiZhuanCheCarActivity car = opened(host, ChengPeiZhuanCheCarActivity.class);
        tag(car, R.id.gv_car, "小货车");
        tap(car, R.id.btn_queRen);
        back(host, car);

        form.findViewById(R.id.tv_demand).performClick();
        ChengPeiZhuanCheDemandActivity demand = opened(host, ChengPeiZhuanCheDemandActivity.class);
        type(demand, R.id.et_yunJia, "350");
        tag(demand, R.id.gv_settlement, "回单结");
        tag(demand, R.id.gv_demand, "需要搬运");
        tap(demand, R.id.btn_queRen);
        back(host, demand);
    }

    /** The banner of each demand module's page opens a page that answers. */
    @Test
    public void bannerPages() throws Exception {
        MainActivity main = home("13600001205");
        // bannerPages gets each module page's root view, and the text it returns must hold an h2
        // heading with that module's name.
        assertTrue(bannerPages(main, service(main, "城配专车", "城配专车").getView()).contains("<h2>城配专车</h2>"));
        assertTrue(bannerPages(main, service(main, "零担专线", "零担专线").getView()).contains("<h2>零担专线</h2>"));
        assertTrue(bannerPages(main, service(main, "城际整车", "城际整车").getView()).contains("<h2>城际整车</h2>"));
    }
}
