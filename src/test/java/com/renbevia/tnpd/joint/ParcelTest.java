/*
 * Sends express parcels from the home screen's parcel module and checks the prices, rules pages
 * and banner pages served by the test server. The main test picks two carriers, fills the
 * recipient through the address screen, which itself opens the city screen for a result, chooses
 * goods and sends, then checks the stored order and the deducted fare. Other tests cover the goods
 * screen's refusal without a weight and read the rules and banner pages' content. Each screen
 * answered for a result is opened with nextForResult and closed with answer, which hands its
 * result to the screen that asked.
 */
package com.renbevia.tnpd.joint;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.CityActivity;
import com.renbevia.tnpd.activity.view.KuaiDiBaoGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.WebViewActivity;
import com.renbevia.tnpd.fragment.base.MoreModuleFragment;
import com.renbevia.tnpd.fragment.view.ChengShiGongPeiFragment;
import com.renbevia.tnpd.fragment.view.KuaiDiBaoFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a parcel through the express carriers of module 10004. */
public class ParcelTest extends JointTest {

    @Test
    public void sendParcelToHangzhou() {
        JsonObject user = signIn("13911000011", "123456");
        user.addProperty("balance", 50.0);
        MainActivity main = home();
        MoreModuleFragment module = module(main, "快递宝");
        KuaiDiBaoFragment page = child(module, 0);
        settle();
        RecyclerView carriers = page.getView().findViewById(R.id.rv_ems);
        // The carrier list fills asynchronously and holds four carriers once loaded.
        waitFor("carriers", () -> carriers.getAdapter().getItemCount() == 4);

        // Two carriers: the price shown is the cheaper one's, the map counts both carriers' couriers.
        tapText(carriers, "中通快递");
        tapText(carriers, "顺丰速运");
        settle();
        // Before goods are chosen the price is the cheaper carrier's first-kilo fare, 8.0, given
        // as an estimate for up to 1 kg.
        assertEquals("8.0元（按1公斤内物品预估）", text(page.getView(), R.id.tv_price));
        // The marker note is awaited until it counts the couriers of both selected carriers, three
        // in all.
        waitFor("couriers", () -> courierNote(page).contains("有3位快递员"));
        tap(page.getView(), R.id.lay_price);
        Intent rules = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        // The parcel rules URL ends with only the area code, unlike the joint rules link, which
        // also carries coordinates.
        assertTrue(rules.getStringExtra("url").endsWith("getEmsRules?areaCode=440106"));

        Intent[] started = new Intent[1];
        tapText(page.getView().findViewById(R.id.lv_address), "您要送到哪儿");
        AddressSelectActivity select = nextForResult(main, AddressSelectActivity.class, started);
        // A separate slot for the city screen, whose result goes to the address screen rather than
        // to main, so the address request in started stays intact.
        Intent[] cityStarted = new Intent[1];
        tap(select, R.id.tv_city);
        CityActivity city = nextForResult(select, CityActivity.class, cityStarted);
        RecyclerView cities = recycler(city.findViewById(R.id.lay_city));
        // The city list loads asynchronously; settle then lays out its rows so the tap can find
        // the city's text.
        waitFor("cities", () -> cities.getAdapter().getItemCount() > 1);
        settle();
        tapText(cities, "杭州市");
        answer(city, select, cityStarted[0]);
        type(select, R.id.et_search, "西湖文化广场");
        // Time passes after typing so the search can run before its results are awaited.
        pass(900);
        ListView results = select.findViewById(R.id.lv_search);
        waitFor("search", () -> results.getAdapter().getCount() > 0);
        // The first search result becomes the recipient's address.
        results.performItemClick(null, 0, 0);
        type(select, R.id.et_phone, "13700000002");
        tap(select, R.id.btn_commit);
        // The address screen's result is delivered to main under the request kept in started.
        answer(select, main, started[0]);

        tap(page.getView(), R.id.tv_goods);
        KuaiDiBaoGoodsActivity goods = nextForResult(main, KuaiDiBaoGoodsActivity.class, started);
        settle();
        tapText(goods.findViewById(R.id.gv_goods), "数码产品");
        tapText(goods.findViewById(R.id.gv_weight), "1-3公斤");
        tapText(goods.findViewById(R.id.gv_type), "易碎品");
        tap(goods, R.id.btn_queRen);
        answer(goods, main, started[0]);
        // The parcel summary shows only the goods type followed by a space, not the weight or type
        // chosen.
        assertEquals("数码产品 ", text(page.getView(), R.id.tv_goods));

        tap(page.getView(), R.id.btn_call);
        // The order is stored on the server before the waiting screen starts, so the two are
        // awaited in turn.
        waitFor("order", () -> order("13911000011") != null);
        nextAfterReply(main, OrderQiangDanActivity.class);
        JsonObject o = order("13911000011");
        assertEquals(10004, o.get("moduleId").getAsInt());
        assertEquals(1, o.get("status").getAsInt());
        // 中通 for up to 3 kg: 8 for the first kilo and 1.5 for each of two more; 顺丰 would be 16.
        assertEquals(11.0, o.get("money").getAsDouble(), 1e-9);
        assertEquals("西湖文化广场", o.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toLocation").getAsString());
        assertEquals("13700000002", o.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toIphone").getAsString());
        assertEquals("1-3公斤", o.getAsJsonArray("goodsWeightEms").get(0).getAsJsonObject().get("name").getAsString());
        // Both chosen carriers are stored in the name array.
        assertEquals(2, o.getAsJsonArray("name").size());
        // 50 less the 11 fare leaves 39.
        assertEquals(39.0, user.get("balance").getAsDouble(), 1e-9);
    }

    /** A parcel with no weight is refused by the goods screen, which stays open. */
    @Test
    public void parcelWithoutWeight() {
        signIn("13911000012", "123456");
        MainActivity main = home();
        KuaiDiBaoFragment page = child(module(main, "快递宝"), 0);
        Intent[] started = new Intent[1];
        tap(page.getView(), R.id.tv_goods);
        KuaiDiBaoGoodsActivity goods = nextForResult(main, KuaiDiBaoGoodsActivity.class, started);
        settle();
        tapText(goods.findViewById(R.id.gv_goods), "文件");
        tapText(goods.findViewById(R.id.gv_type), "普通件");
        tap(goods, R.id.btn_queRen);
        // A screen that refuses stays open with no result set, so the module page receives
        // nothing.
        assertEquals("请选择货物重量", lastToast());
        assertFalse(goods.isFinishing());
        assertNull(shadowOf(goods).getResultIntent());
    }

    /** The rules pages of joint delivery and of parcels, from the joint tariff and the carriers' fares. */
    @Test
    public void rulesPages() throws Exception {
        signIn("13911000013", "123456");
        MainActivity main = home();
        ChengShiGongPeiFragment joint = child(module(main, "城市共配"), 0);
        settle();
        tap(joint.getView(), R.id.tv_guiZe);
        // The joint rules page states the 12.0 start price including 5 kg, the tariff the joint
        // tests are charged by.
        assertTrue(page(shadowOf(main).getNextStartedActivity().getStringExtra("url")).contains("起步价12.0元（含5公斤）"));
        KuaiDiBaoFragment parcel = child(module(main, "快递宝"), 0);
        settle();
        tap(parcel.getView(), R.id.lay_price);
        // The parcel rules page lists a carrier's 8.0 first kilo and 1.5 per further kilo, the
        // fares the parcel test was charged by.
        assertTrue(page(shadowOf(main).getNextStartedActivity().getStringExtra("url")).contains("中通快递：首重1公斤8.0元，续重每公斤1.5元"));
    }

    /** The pages of the joint delivery and parcel query banners. */
    @Test
    public void bannerPages() throws Exception {
        signIn("13911000014", "123456");
        MainActivity main = home();
        // The joint module's first child page must show two banner pages, and the parcel module's
        // second child page the query page.
        String joint = bannerPages(main, child(module(main, "城市共配"), 0).getView());
        assertTrue(joint.contains("<h2>城市共配</h2>") && joint.contains("<h2>共配网点</h2>"));
        assertTrue(bannerPages(main, child(module(main, "快递宝"), 1).getView()).contains("<h2>快递查询</h2>"));
    }

    /**
     * Searches depth-first, children in index order; returns null when no RecyclerView is found.
     */
    private static RecyclerView recycler(android.view.View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The note over the sender's marker (couriers near by). */
    private static String courierNote(KuaiDiBaoFragment page) {
        // getInfoWindow(null) builds the note view, whose tv_text holds the courier count.
        return ((TextView) page.getInfoWindow(null).findViewById(R.id.tv_text)).getText().toString();
    }

    private JsonObject order(String phone) {
        // Iterates the server's order list while holding its lock; returns the first order whose
        // phone matches, or null if none does.
        synchronized (server.db) {
            for (JsonObject o : server.db.orders) {
                if (o.get("phone").getAsString().equals(phone)) return o;
            }
        }
        return null;
    }
}
