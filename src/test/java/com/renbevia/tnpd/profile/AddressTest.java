/*
 * Exercises the saved-address screens end to end against the in-process server. The first test
 * builds an address from a city picked in the city list, a spoken POI search and a phone contact.
 * It saves the address, makes it the default and checks that the home screen's stored location
 * follows, then deletes it. The second test opens the address picker the way the errand form does.
 * It checks that the history tab is filled from a past order's places and the saved tab from the
 * user's list, then walks the phone checks before the picked place is returned as the result.
 */
package com.renbevia.tnpd.profile;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.AddressActivity;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.CityActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved addresses, picked by city, POI search, voice and contacts; the default one moves the home screen. */
public class AddressTest extends ProfileAppTest {

    /**
     * Each step's launching intent is kept so that answer can deliver the child screen's result to
     * the request that opened it.
     */
    @Test
    public void saveAnAddressMakeItTheDefaultAndDeleteIt() throws Exception {
        // Guangzhou is stored as the current city, so the city list shows it before any search.
        LocalParameter.getInstance().putAdCode("440106").putCity("广州市").commit();
        JsonObject user = signIn("13800001701", "123456");
        installVoice();
        // The contact's number has spaces and a dash; the form fills it as plain digits,
        // 13812345678.
        Uri contact = PhoneContacts.install("王小二", "138 1234-5678");
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> tabs.getTabCount() > 0);
        // Opens the side menu; its address entry is tapped next.
        tap(main, R.id.iv_back);
        tap(main, R.id.address);
        AddressActivity addresses = next(main, AddressActivity.class);
        waitFor("no addresses yet", () -> addresses.findViewById(R.id.tv_empty_address).getVisibility() == View.VISIBLE);

        tap(addresses, R.id.btn_add);
        // Kept for the final answer that returns the saved address to the list screen.
        Intent toSelect = started(addresses);
        AddressSelectActivity select = next(addresses, AddressSelectActivity.class);
        // The city: Hangzhou, found by typing in the city list.
        tap(select, R.id.tv_city);
        Intent toCity = started(select);
        CityActivity city = next(select, CityActivity.class);
        waitFor("the cities", () -> shows(city, "广州市"));
        type(city, R.id.et_search, "杭州");
        tapText(city, "杭州市");
        // Returns the chosen city to the picker through the request recorded as toCity.
        answer(city, select, toCity);
        assertEquals("杭州市", text(select, R.id.tv_city));
        // The place: said into the search box, then picked from the hits.
        tap(select, R.id.iv_iat);
        say("西湖文化广场");
        assertEquals("西湖文化广场", text(select, R.id.et_search));
        ListView hits = select.findViewById(R.id.lv_search);
        // Moves the clock 800 ms on so the spoken text's search can run before the hits are
        // awaited.
        pass(800);
        waitFor("search hits", () -> hits.getAdapter().getCount() > 0);
        hits.performItemClick(null, 0, 0);
        pass(400);
        assertEquals("西湖文化广场", text(select, R.id.et_address_send));
        assertEquals(View.VISIBLE, select.findViewById(R.id.lay_map_address).getVisibility());
        // The person: from the contacts; the detail typed.
        tap(select, R.id.iv_phone);
        // Delivers the picked contact as the result of the request the phone icon started.
        shadowOf(select).receiveResult(started(select), android.app.Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("13812345678", text(select, R.id.et_phone));
        assertEquals("王小二", text(select, R.id.et_name));
        type(select, R.id.et_address_detail, "东门");
        tap(select, R.id.btn_commit);
        answer(select, addresses, toSelect);

        ListView rows = addresses.findViewById(R.id.lv_address);
        // The row text joins the place and the typed detail with two spaces, and the name and
        // phone the same way.
        waitFor("the saved address", () -> rows.getAdapter().getCount() == 1);
        assertTrue(shows(addresses, "西湖文化广场  东门"));
        assertTrue(shows(addresses, "王小二  13812345678"));
        JsonArray saved = user.getAsJsonArray("addresses");
        assertEquals(1, saved.size());
        JsonObject address = saved.get(0).getAsJsonObject();
        // The area code is the search hit's (330105), not the Guangzhou code stored at the start.
        assertEquals("330105", address.get("areaCode").getAsString());
        // A new address is stored with isDefault 1; setting it as default turns this into 2.
        assertEquals(1, address.get("isDefault").getAsInt());

        // Made the default: the home screen now starts from it.
        tapText(addresses, "设为默认");
        waitFor("the default", () -> address.get("isDefault").getAsInt() == 2);
        assertTrue(shows(addresses, "默认地址"));
        // The stored location moves to the default address's area code, place and detail.
        waitFor("the home screen moved", () -> "330105".equals(LocalParameter.getInstance().getAdCode()));
        assertEquals("西湖文化广场", LocalParameter.getInstance().getAddress());
        assertEquals("东门", LocalParameter.getInstance().getAddress1());

        // Deleting empties both the user's server-side array and the list's adapter.
        tapText(addresses, "删除");
        waitFor("deleted", () -> saved.size() == 0);
        assertEquals(0, rows.getAdapter().getCount());
    }

    /**
     * Starts the picker directly with moduleId 10001 and position 1, as the errand form does for
     * its drop.
     */
    @Test
    public void historyAndSavedTabsFillTheFormAndAPhoneIsNeeded() {
        LocalParameter.getInstance().putAdCode("330106").putCity("杭州市").commit();
        JsonObject user = signIn("13800001702", "123456");
        // One saved address for the saved tab, which should show exactly one row.
        JsonArray saved = new JsonArray();
        saved.add(place(1, "黄龙体育中心", "13812340000"));
        user.add("addresses", saved);
        // A past errand order (as the order form leaves it on the server): its pickup and its drop.
        JsonObject order = new JsonObject();
        order.addProperty("oid", server.db.newOid());
        order.addProperty("phone", "13800001702");
        order.addProperty("moduleId", 10001);
        order.addProperty("createTime", System.currentTimeMillis());
        JsonArray raddr = new JsonArray();
        raddr.add(place(0, "杭州东站", "13812341111"));
        raddr.add(place(0, "西溪国家湿地公园", "13812342222"));
        order.add("raddr", raddr);
        // Added under the server's lock like every other write to its data.
        synchronized (server.db) {
            server.db.orders.add(order);
        }

        // As the errand form opens it for its drop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class)
                .putExtra("moduleId", 10001).putExtra("position", 1);
        AddressSelectActivity select = start(AddressSelectActivity.class, intent);
        ListView rows = select.findViewById(R.id.lv_address);
        waitFor("the history", () -> rows.getAdapter().getCount() == 2);
        TabLayout tabs = select.findViewById(R.id.tab_address);
        tabs.getTabAt(1).select();
        waitFor("the saved addresses", () -> rows.getAdapter().getCount() == 1);
        tabs.getTabAt(0).select();
        // Switching back shows the two history rows again without another wait.
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second raddr place, the drop.
        rows.performItemClick(null, 1, 1);
        assertEquals("西溪国家湿地公园", text(select, R.id.et_address_send));
        assertEquals("13812342222", text(select, R.id.et_phone));

        // An empty phone, then a seven-digit one, give different toasts; only a full eleven-digit
        // number passes.
        type(select, R.id.et_phone, "");
        tap(select, R.id.btn_commit);
        assertEquals("请输入手机号码", lastToast());
        type(select, R.id.et_phone, "1381234");
        tap(select, R.id.btn_commit);
        assertEquals("请输入正确的手机号码", lastToast());
        type(select, R.id.et_phone, "13812343333");
        tap(select, R.id.btn_commit);
        // Result code 10 carries the place with the phone as last typed, not the one from history.
        assertEquals(10, shadowOf(select).getResultCode());
        AddressListBean.AddressBean picked = shadowOf(select).getResultIntent().getParcelableExtra("address");
        assertEquals("西溪国家湿地公园", picked.getAddr1());
        assertEquals("13812343333", picked.getPhone());
    }

    /**
     * Builds an address record in the server's format. Province, city, area, area code and
     * coordinates are fixed, and isDefault is 1.
     */
    private static JsonObject place(int id, String name, String phone) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("addr1", name);
        a.addProperty("addr2", "");
        a.addProperty("phone", phone);
        a.addProperty("province", "浙江省");
        a.addProperty("city", "杭州市");
        a.addProperty("area", "西湖区");
        a.addProperty("areaCode", "330106");
        a.addProperty("lat", 30.27);
        a.addProperty("lng", 120.13);
        a.addProperty("isDefault", 1);
        return a;
    }
}
