/*
 * Places one LTL demand for module 10006 through the form on the 零担专线 page and reads the stored
 * order back from the test server. First the receiver is filled, then a pickup time from the wheel
 * dialog, then goods and demands from their own screens through goodsAndDemands, and then btn_call
 * is pressed. The test waits for exactly one order for this phone and module. It then checks the
 * form's summary texts and each stored field against what was typed and tagged.
 */
package com.renbevia.tnpd.demand;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.LingDanZhuanXianDemandActivity;
import com.renbevia.tnpd.activity.view.LingDanZhuanXianGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** An LTL line demand from the module's page to the order list. */
public class LineDemandTest extends DemandAppTest {

    @Test
    public void lineDemand() {
        String phone = "13600001211";
        MainActivity main = home(phone);
        View form = form(service(main, "零担专线", "零担专线").getChildFragmentManager()).getView();

        // The lay_address child of row 1 of the address list is tapped before address fills in the
        // receiver's place and phone.
        rowChild((ListView) form.findViewById(R.id.lv_address), 1, R.id.lay_address);
        address(main, "杭州东站", "13912345670");
        // Picked up tomorrow by 10:00.
        form.findViewById(R.id.layout_time).performClick();
        Dialog d = dialog();
        // wv1 moved once reads 明天. The hour wheel's four calls add up to 3+3+3+1 = 10, which the
        // label shows as 10点, and the untouched minutes stay at 0分.
        wheel(d.findViewById(R.id.wv1), 1);
        WheelView hours = d.findViewById(R.id.wv2);
        wheel(hours, 3);
        wheel(hours, 3);
        wheel(hours, 3);
        wheel(hours, 1);
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("明天  10点0分之前", text(form, R.id.tv_qu_time));

        goodsAndDemands(main, form);
        assertEquals("日用百货 纸箱 ", text(form, R.id.tv_goods));
        assertEquals("上门提货 送货上门 请电话联系到付 2天内 ", text(form, R.id.tv_demand));

        form.findViewById(R.id.btn_call).performClick();
        waitFor("the demand", () -> orders(phone, 10006).size() == 1);
        assertEquals(10006, started(main, OrderActivity.class).getIntExtra("moduleId", 0));

        // The tomorrow Calendar is built after the order is stored. The stored string pads the
        // hour to 10:00 where the label wrote 10点0分.
        JsonObject o = orders(phone, 10006).get(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(1, o.get("status").getAsInt());
        assertEquals(1000601, o.get("serviceId").getAsInt());
        assertEquals(day(tomorrow) + " 10:00之前", o.get("latePickTimeString").getAsString());
        // Tag fields are stored as arrays of name objects and compared as serialised JSON, so
        // order matters: 上门提货 comes before 送货上门, the order in which they were tapped.
        assertEquals("[{\"name\":\"日用百货\"}]", o.get("goods").toString());
        assertEquals("[{\"name\":\"纸箱\"}]", o.get("goodsPacking").toString());
        assertEquals(2, o.get("goodsUnit").getAsInt());
        // Weight and volume are kept as the typed strings 2 and 5. The 30 pieces typed are not
        // checked.
        assertEquals("2", o.get("goodsWeight").getAsString());
        assertEquals("5", o.get("goodsVolume").getAsString());
        assertEquals("[{\"name\":\"上门提货\"},{\"name\":\"送货上门\"}]", o.get("demand").toString());
        // The et_hint text is stored apart from the service tags, although the form's demand
        // summary puts it between the service tags and the settlement tag.
        assertEquals("请电话联系", o.get("extraDemand").getAsString());
        assertEquals("[{\"name\":\"到付\"}]", o.get("demandStatement").toString());
        assertEquals("[{\"name\":\"2天内\"}]", o.get("demands").toString());
        assertEquals("杭州东站", o.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toLocation").getAsString());
        assertFalse(o.has("enterprise"));
    }

    /** Goods: general goods in cartons, 2 t, 5 m³, 30 pieces; demands: fetch and deliver, pay on arrival, 2 days. */
    static void goodsAndDemands(Activity host, View form) {
        // Each screen is filled, confirmed with btn_queRen and handed back to host before the next
        // field is tapped. So form must belong to a page already shown, and both summary fields
        // are set when this returns.
        form.findViewById(R.id.tv_goods).performClick();
        LingDanZhuanXianGoodsActivity goods = opened(host, LingDanZhuanXianGoodsActivity.class);
        tag(goods, R.id.gv_goods, "日用百货");
        tag(goods, R.id.gv_pack, "纸箱");
        type(goods, R.id.et_volume, "5");
        type(goods, R.id.et_weight, "2");
        tap(goods, R.id.rb_2);
        type(goods, R.id.et_total, "30");
        tap(goods, R.id.btn_queRen);
        back(host, goods);

        form.findViewById(R.id.tv_demand).performClick();
        LingDanZhuanXianDemandActivity demand = opened(host, LingDanZhuanXianDemandActivity.class);
        tag(demand, R.id.gv_service, "上门提货");
        tag(demand, R.id.gv_service, "送货上门");
        type(demand, R.id.et_hint, "请电话联系");
        tag(demand, R.id.gv_settlement, "到付");
        tag(demand, R.id.gv_aging, "2天内");
        tap(demand, R.id.btn_queRen);
        back(host, demand);
    }
}
