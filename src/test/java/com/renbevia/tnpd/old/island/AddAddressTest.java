/*
 * Checks the add-address screen against the test server. An empty address is refused. Picking a
 * place fills in the address and reveals the phone field. A seven-digit phone is refused, while a
 * mobile number lets the save go through, after which the stored entry is read from the user's
 * addresses array under the server.db lock.
 */
package com.renbevia.tnpd.old.island;

import android.view.View;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AddressAddActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Adding an address picked from the place list, with a phone; an empty address and a bad phone are refused. */
public class AddAddressTest extends IslandTest {

    @Test
    public void addAPickedAddress() {
        JsonObject u = user("13924001101", 0);
        AddressAddActivity add = start(AddressAddActivity.class);
        // The phone field stays hidden until a place has been picked.
        assertEquals(View.GONE, add.findViewById(R.id.et_phone).getVisibility());
        tap(add, R.id.btn_add);
        assertEquals("请选择地址", lastToast());

        tap(add, R.id.et_address);
        IslandMainTest.pickPlace(add, "花城广场");
        assertEquals("花城广场 珠江新城花城大道", text(add, R.id.et_address));
        assertEquals(View.VISIBLE, add.findViewById(R.id.et_phone).getVisibility());
        type(add, R.id.et_address_info, "B座12楼");
        type(add, R.id.et_phone, "2388888");
        tap(add, R.id.btn_add);
        // The seven-digit number is refused on the screen itself, so this check reads the toast
        // without waiting.
        assertEquals("电话号码不合法", lastToast());
        type(add, R.id.et_phone, "13924001102");
        tap(add, R.id.btn_add);
        waitFor("the address", add::isFinishing);
        assertEquals("添加成功", lastToast());
        synchronized (server.db) {
            JsonObject a = u.getAsJsonArray("addresses").get(0).getAsJsonObject();
            assertEquals("花城广场 珠江新城花城大道", a.get("addr1").getAsString());
            assertEquals("B座12楼", a.get("addr2").getAsString());
            assertEquals("13924001102", a.get("phone").getAsString());
            // The area code and latitude come from the picked place, since nothing typed on the
            // screen supplies them.
            assertEquals("440106", a.get("areaCode").getAsString());
            assertEquals(23.11868, a.get("lat").getAsDouble(), 1e-6);
        }
    }
}
