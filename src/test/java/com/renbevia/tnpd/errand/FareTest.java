/*
 * Quotes a help-send order, opens its fare breakdown and checks each line, then follows the rules
 * link to the web page it loads. The numbers add up as follows: the 10.0 fare plus 3.0 for the
 * goods tag, less the 3.0 first-order discount, comes back to the 10.0 total.
 */
package com.renbevia.tnpd.errand;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.BangWoGoodsActivity;
import com.renbevia.tnpd.activity.view.FreightDetailActivity;
import com.renbevia.tnpd.activity.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The fare breakdown of a quote and the pricing-rules page. */
public class FareTest extends ErrandTest {

    @Before
    public void hangzhou() {
        setHangzhouFix();
    }

    @Test
    public void fareBreakdownAndRules() {
        signIn("13840000001", "123456");
        MainActivity main = openHome();
        View song = child(module(main, 0, 10001), 0, "帮我送").getView();
        pick(main, tapRow(main, song, 1), "银泰", "13700000021");
        song.findViewById(R.id.tv_goods).performClick();
        // Tapping the goods field starts the goods screen for a result, and the price waits until
        // its tag has been handed back.
        BangWoGoodsActivity goods = startedForResult(main, BangWoGoodsActivity.class);
        tapTag(goods, R.id.gv_goods, "电子产品");
        tap(goods, R.id.btn_queRen);
        giveBack(main, goods);
        waitFor("price", () -> ((android.widget.TextView) song.findViewById(R.id.tv_price)).getText().toString().equals("10.0"));

        song.findViewById(R.id.lay_price).performClick();
        // The breakdown intent is taken off the home screen's queue and then started for real, so
        // its views can be checked.
        FreightDetailActivity detail = start(FreightDetailActivity.class, started(main, FreightDetailActivity.class));
        assertEquals("10.0", text(detail, R.id.tv_allmoney));
        assertEquals("运费（2.04公里）", text(detail, R.id.tv_distance));
        assertEquals("10.0元", text(detail, R.id.tv_yufei));
        assertEquals("3.0元", text(detail, R.id.tv_tagsaddprice));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_ewaifei).getVisibility());
        assertEquals("-3.0元", text(detail, R.id.tv_first_order));
        assertEquals("0.0元", text(detail, R.id.tv_money_give));
        assertEquals(View.GONE, detail.findViewById(R.id.lay_fuwu).getVisibility());

        tap(detail, R.id.tv_jijia);
        Intent rules = started(detail, WebViewActivity.class);
        WebViewActivity page = start(WebViewActivity.class, rules);
        assertEquals("计价规则", text(page, R.id.tv_title));
        // The rules URL carries the fix's area code along with the help-send service and module
        // ids, so it follows whatever setHangzhouFix sets.
        assertEquals("https://sapi.freight-app.example/h5/share/getRules?areaCode=330105&sid=1000101&mid=10001",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
