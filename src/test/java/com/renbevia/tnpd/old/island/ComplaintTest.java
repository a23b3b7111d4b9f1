/*
 * Checks the complaint and appeal screens against the server's "old_work_complaints" table. The
 * complaint screen is given a grab number and submits the checked reasons, one photo and a phone.
 * The stored courier is the grab number without its "TN" prefix. The appeal screen is given an
 * order id. order() seeds delivered older orders, one for this user and one for a phone with no
 * account, and only the user's own order is accepted, with the courier taken from that order.
 */
package com.renbevia.tnpd.old.island;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AppealTuNiaoActivity;
import com.renbevia.tnpd.ui.NewAdviceTuNiaoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Complaining about a courier by work number, and appealing about an order, with photos. */
public class ComplaintTest extends IslandTest {

    /**
     * Complaints and appeals share this table; appeal rows carry kind "appeal".
     */
    private List<JsonObject> complaints() {
        return server.db.table("old_work_complaints");
    }

    @Test
    public void complainAboutACourierWithAPhoto() throws Exception {
        JsonObject u = user("13924000101", 0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewAdviceTuNiaoActivity.class);
        i.putExtra("grabnum", "TN9002");
        NewAdviceTuNiaoActivity complain = start(NewAdviceTuNiaoActivity.class, i);

        tap(complain, R.id.btn_submit);
        // With no reason checked, the complaint is refused before anything is sent.
        assertEquals("请勾选投诉原因", lastToast());

        ((CheckBox) complain.findViewById(R.id.cb_service_not_good)).setChecked(true);
        ((CheckBox) complain.findViewById(R.id.cb_bad_thing)).setChecked(true);
        pickPhoto(complain, R.id.iv_img1);
        type(complain, R.id.et_tel, "13924000101");
        tap(complain, R.id.btn_submit);
        waitFor("the complaint", () -> "投诉途鸟成功".equals(lastToast()));
        assertTrue(complain.isFinishing());
        synchronized (server.db) {
            JsonObject c = complaints().get(complaints().size() - 1);
            assertEquals(u.get("uid").getAsString(), c.get("uid").getAsString());
            // The checked reasons are stored joined by a comma in checkbox order.
            assertEquals("服务态度差,物品损坏", c.get("content").getAsString());
            // The grab number "TN9002" is stored as courier "9002".
            assertEquals("9002", c.get("courier").getAsString());
            assertEquals("13924000101", c.get("phone").getAsString());
            assertEquals(1, c.getAsJsonArray("images").size());
            assertTrue(server.db.files.get("v4.courier-app.example/" + c.getAsJsonArray("images").get(0).getAsString()).length > 0);
        }
    }

    @Test
    public void appealAboutAnOrderAndNotAboutAnothersOrder() {
        JsonObject u = user("13924000102", 0);
        String mine;
        String theirs;
        synchronized (server.db) {
            mine = order("13924000102", "9001");
            // No user exists for this phone, so the seeded order's uid is empty and it belongs to
            // nobody the test logs in as.
            theirs = order("13924000199", "9003");
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppealTuNiaoActivity.class);
        i.putExtra("order_id", theirs);
        AppealTuNiaoActivity appeal = start(AppealTuNiaoActivity.class, i);
        ((CheckBox) appeal.findViewById(R.id.cb_delay_send)).setChecked(true);
        tap(appeal, R.id.btn_submit);
        waitFor("the refusal", () -> "订单不存在".equals(lastToast()));
        // A refused appeal leaves the screen open.
        assertFalse(appeal.isFinishing());

        i = new Intent(RuntimeEnvironment.getApplication(), AppealTuNiaoActivity.class);
        i.putExtra("order_id", mine);
        AppealTuNiaoActivity appeal2 = start(AppealTuNiaoActivity.class, i);
        ((CheckBox) appeal2.findViewById(R.id.cb_delay_send)).setChecked(true);
        ((CheckBox) appeal2.findViewById(R.id.cb_other)).setChecked(true);
        tap(appeal2, R.id.btn_submit);
        waitFor("the appeal", () -> appeal2.isFinishing());
        synchronized (server.db) {
            JsonObject c = complaints().get(complaints().size() - 1);
            assertEquals("appeal", c.get("kind").getAsString());
            assertEquals(u.get("uid").getAsString(), c.get("uid").getAsString());
            assertEquals(mine, c.get("order_id").getAsString());
            // The courier comes from the order's qid, since the appeal screen takes no courier
            // input.
            assertEquals("9001", c.get("courier").getAsString());
            assertEquals("延误送货,其他", c.get("content").getAsString());
        }
    }

    /** A delivered older order of this shipper, taken by this courier; returns its id. */
    private String order(String phone, String courier) {
        String id = server.db.newOid();
        JsonObject o = new JsonObject();
        o.addProperty("oid", id);
        o.addProperty("id", id);
        o.addProperty("num", "PD" + id);
        o.addProperty("old", true);
        // owner is null when no account exists for the phone, and the uid is then an empty string.
        JsonObject owner = server.db.users.get(phone);
        o.addProperty("uid", owner == null ? "" : owner.get("uid").getAsString());
        o.addProperty("phone", phone);
        o.addProperty("qid", courier);
        o.addProperty("status", 4);
        server.db.orders.add(o);
        return id;
    }
}
