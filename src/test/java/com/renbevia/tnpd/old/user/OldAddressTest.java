/*
 * Walks the older saved-address screens from the menu: adding a place found by search, adding a
 * place from an earlier order, moving the default, deleting, and picking a saved address back into
 * the add form. Activities are chained with next. The launching intent is captured with started
 * before each next, and answer hands the finished screen's result back to its caller with that
 * intent. List rows are compared as strings whose fields are joined by "|". Server state is read
 * and seeded under server.db's lock.
 */
package com.renbevia.tnpd.old.user;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AddresMapListActivity;
import com.renbevia.tnpd.ui.AddressActivity;
import com.renbevia.tnpd.ui.AddressXianZheActivity;
import com.renbevia.tnpd.ui.MapPhoneAddActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Saved addresses from the menu: adding (a searched place, a place of an earlier order), the default, deleting; picking a saved one. */
public class OldAddressTest extends OldUserTest {

    /**
     * The user gets one earlier order first, so the place list has entries when nothing is typed.
     */
    @Test
    public void addDefaultAndDelete() {
        JsonObject u = signInOld("13900023301", "abc123");
        earlierOrder("13900023301");
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_tuniao_address);
        AddressActivity addresses = next(menu, AddressActivity.class);
        // With no addresses, the list view is hidden rather than shown empty.
        waitFor("no address yet", () -> addresses.findViewById(R.id.lv_list_view).getVisibility() == View.GONE);

        // A place found by searching.
        tap(addresses, R.id.btn_right);
        Intent addIntent = started(addresses);
        MapPhoneAddActivity add = next(addresses, MapPhoneAddActivity.class);
        // Opening the add form starts the place picker by itself, with no tap in between.
        Intent pickIntent = started(add);
        AddresMapListActivity places = next(add, AddresMapListActivity.class);
        type(places, R.id.etMLCityPoi, "西湖文化");
        waitFor("the places found", () -> rows(places, R.id.lvPoiList).size() == 1);
        pickRow(places, R.id.lvPoiList, 0);
        answer(places, add, pickIntent);
        assertEquals("西湖文化广场 中山北路552号", text(add, R.id.da_map_text));
        tapText(add, "确定");
        // Saving without a phone number is refused with a toast.
        assertEquals("请输入正确电话！", lastToast());
        type(add, R.id.da_phone_text, "13900023302");
        tapText(add, "确定");
        waitFor("the address saved", add::isFinishing);
        answer(add, addresses, addIntent);
        waitFor("the address listed", () -> rows(addresses, R.id.lv_list_view).size() == 1);
        // The first address saved becomes the default.
        assertEquals("13900023302|西湖文化广场 中山北路552号  |默认地址|删除", rows(addresses, R.id.lv_list_view).get(0));
        synchronized (server.db) {
            JsonObject a = u.getAsJsonArray("addresses").get(0).getAsJsonObject();
            // Province, city, area and area code are filled from the searched place, not typed by
            // the user.
            assertEquals("浙江省|杭州市|拱墅区|330105|1", a.get("province").getAsString() + "|" + a.get("city").getAsString()
                    + "|" + a.get("area").getAsString() + "|" + a.get("areaCode").getAsString() + "|" + a.get("type").getAsString());
        }

        // A place of an earlier order.
        tap(addresses, R.id.btn_right);
        addIntent = started(addresses);
        MapPhoneAddActivity add2 = next(addresses, MapPhoneAddActivity.class);
        Intent pickIntent2 = started(add2);
        AddresMapListActivity places2 = next(add2, AddresMapListActivity.class);
        // Without a search, the picker lists the earlier order's two places, sender first and drop
        // second.
        waitFor("the earlier order's places", () -> rows(places2, R.id.lvPoiList).size() == 2);
        assertEquals("广州塔", rows(places2, R.id.lvPoiList).get(1).split("\\|")[0]);
        pickRow(places2, R.id.lvPoiList, 1);
        answer(places2, add2, pickIntent2);
        type(add2, R.id.da_phone_text, "13900023303");
        tapText(add2, "确定");
        waitFor("the address saved", add2::isFinishing);
        answer(add2, addresses, addIntent);
        waitFor("two addresses", () -> rows(addresses, R.id.lv_list_view).size() == 2);
        // The second address is added without being the default.
        assertEquals("13900023303|广州塔  |设为默认|删除", rows(addresses, R.id.lv_list_view).get(1));

        // Making row 1 the default takes the default away from row 0.
        rowView(addresses, R.id.lv_list_view, 1, R.id.tv_default).performClick();
        waitFor("the new default", () -> rows(addresses, R.id.lv_list_view).get(1).contains("默认地址"));
        assertEquals("13900023302|西湖文化广场 中山北路552号  |设为默认|删除", rows(addresses, R.id.lv_list_view).get(0));
        // Deleting the old row 0 leaves the new default as the only row.
        rowView(addresses, R.id.lv_list_view, 0, R.id.tv_delete).performClick();
        waitFor("the address deleted", () -> rows(addresses, R.id.lv_list_view).size() == 1);
        assertEquals("13900023303|广州塔  |默认地址|删除", rows(addresses, R.id.lv_list_view).get(0));

        // This tab's list is empty for this user, so the list is hidden again.
        tap(addresses, R.id.tv_s_address);
        waitFor("no delivery address", () -> addresses.findViewById(R.id.lv_list_view).getVisibility() == View.GONE);
    }

    /** Picking a saved address while choosing a place: it comes back to the form with its position and area. */
    @Test
    public void pickSavedAddress() {
        // The saved address is written straight into the user's JSON; isDefault is 2 and name is
        // empty.
        JsonObject u = signInOld("13900023311", "abc123");
        synchronized (server.db) {
            JsonObject a = new JsonObject();
            a.addProperty("id", 1);
            a.addProperty("name", "");
            a.addProperty("phone", "13900023312");
            a.addProperty("province", "广东省");
            a.addProperty("city", "广州市");
            a.addProperty("area", "天河区");
            a.addProperty("areaCode", "440106");
            a.addProperty("addr1", "天河城");
            a.addProperty("addr2", "北门");
            a.addProperty("lat", 23.13559);
            a.addProperty("lng", 113.335367);
            a.addProperty("isDefault", 2);
            JsonArray all = new JsonArray();
            all.add(a);
            u.add("addresses", all);
        }
        MapPhoneAddActivity add = start(MapPhoneAddActivity.class);
        Intent pickIntent = started(add);
        AddresMapListActivity places = next(add, AddresMapListActivity.class);
        tapText(places, "收藏地址");
        Intent savedIntent = started(places);
        AddressXianZheActivity saved = next(places, AddressXianZheActivity.class);
        waitFor("the saved addresses", () -> rows(saved, R.id.lv_list_view).size() == 1);
        assertEquals("地址选择", saved.getTitle().toString());
        // Saved rows show addr1, addr2 and phone.
        assertEquals("天河城|北门|13900023312", rows(saved, R.id.lv_list_view).get(0));
        pickRow(saved, R.id.lv_list_view, 0);
        // The chosen address returns its area code under the extra name adcode.
        assertEquals(Arrays.asList("广东省", "天河区", "440106"), Arrays.asList(
                shadowResult(saved).getStringExtra("province"), shadowResult(saved).getStringExtra("area"),
                shadowResult(saved).getStringExtra("adcode")));
        // The result travels back two screens: first to the picker, then to the add form, which
        // shows addr1.
        answer(saved, places, savedIntent);
        answer(places, add, pickIntent);
        assertEquals("天河城", text(add, R.id.da_map_text));
    }

    /**
     * Reads the intent the activity set as its result when finishing.
     */
    private static Intent shadowResult(android.app.Activity a) {
        return org.robolectric.Shadows.shadowOf(a).getResultIntent();
    }

    /** Taps the list's row at this position, as a finger on the shown row. */
    private static void pickRow(android.app.Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // The list position includes header views while the id argument does not, so a list with
        // one header clicks position + 1 for the same row.
        list.performItemClick(rowView(a, listId, position, 0), position + list.getHeaderViewsCount(), position);
        // Runs work posted by the click before the caller checks the result.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** An older order from 天河城 to 广州塔, as the older order screens leave it. */
    private void earlierOrder(String phone) {
        // Writes the order straight into server.db. The same new oid serves as oid and id, and
        // with a PD prefix as num.
        synchronized (server.db) {
            JsonObject o = new JsonObject();
            String oid = server.db.newOid();
            o.addProperty("oid", oid);
            o.addProperty("id", oid);
            o.addProperty("num", "PD" + oid);
            o.addProperty("old", true);
            o.addProperty("uid", server.db.users.get(phone).get("uid").getAsString());
            o.addProperty("phone", phone);
            // Created 3600000 ms, one hour, before now, with status 4 and marked paid.
            o.addProperty("createTime", System.currentTimeMillis() - 3600000);
            o.addProperty("status", 4);
            o.addProperty("paid", true);
            o.addProperty("allmoney", 18.0);
            JsonObject from = new JsonObject();
            from.addProperty("addr1", "天河城");
            from.addProperty("addr2", "北门");
            from.addProperty("phone", phone);
            from.addProperty("city_code", "440106");
            from.addProperty("lat", "23.13559");
            from.addProperty("lng", "113.335367");
            from.addProperty("type", "send");
            // laddr holds the single sender place; raddr is an array of drop places, here one.
            o.add("laddr", from);
            JsonObject to = new JsonObject();
            to.addProperty("addr1", "广州塔");
            to.addProperty("addr2", "");
            to.addProperty("phone", "13900023303");
            to.addProperty("type", "recv");
            to.addProperty("city_code", "440105");
            to.addProperty("lat", "23.10647");
            to.addProperty("lng", "113.32446");
            JsonArray drops = new JsonArray();
            drops.add(to);
            // The drop at index 1 of the picker list is this place, with an empty addr2.
            o.add("raddr", drops);
            server.db.orders.add(o);
        }
    }
}
