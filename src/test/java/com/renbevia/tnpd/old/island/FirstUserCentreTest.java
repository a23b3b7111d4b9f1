/*
 * Robolectric tests of the older user centre, each driving real screens by taps and typing and
 * then checking the in-process server's data under the server.db lock. The member helper writes
 * both halves a verified member needs before any screen starts: the v1 record on the server user,
 * and the isApply and userType flags in the device's config preferences. The order helper puts
 * orders straight into the server's list and returns their numbers, which the cancel and comment
 * screens take in their num extra. Screens are followed with next and back, and waits poll until a
 * screen finishes or the expected toast appears.
 */
package com.renbevia.tnpd.old.island;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AdviceTuNiaoActivity;
import com.renbevia.tnpd.ui.ApplyPersonPassActivity;
import com.renbevia.tnpd.ui.ApplyPublicActivity;
import com.renbevia.tnpd.ui.CommentsTnActivity;
import com.renbevia.tnpd.ui.MyBussInfoActivity;
import com.renbevia.tnpd.ui.MyOrderCancleActivity;
import com.renbevia.tnpd.ui.MyOrdersActivity;
import com.renbevia.tnpd.ui.MyPersonInfoActivity;
import com.renbevia.tnpd.ui.UpdateBussInfoActivity;
import com.renbevia.tnpd.ui.UpdatePhoneActivity;
import com.renbevia.tnpd.ui.UpdatePhoneVerActivity;
import com.renbevia.tnpd.ui.UserCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first user centre. A guest (the centre learns who is a verified member only from a member's ucode) applies
 * for verification; a verified member, whose device holds the member's kind as the earliest sign-up left it (those
 * screens aren't in the sources), sees the profile, changes the phone, edits the business, complains; an order's
 * cancel and comment screens as the order list rows open them.
 */
public class FirstUserCentreTest extends IslandTest {

    /** A member verified by the back office: the verification held by the server, the device's member state. */
    private JsonObject member(String phone, String kind) {
        // Starts from a signed-in user with a zero balance. The verification record goes under the
        // v1 key of that same server-held object, so the server sees it on later reads.
        JsonObject u = user(phone, 0);
        // Changes to objects the server holds are made under the server.db lock, the same lock
        // every assertion here takes before reading them.
        synchronized (server.db) {
            u.addProperty("nickname", "小李");
            JsonObject a = new JsonObject();
            a.addProperty("kind", kind);
            a.addProperty("real_name", "李四");
            a.addProperty("certificate", "440106199001011234");
            a.addProperty("sex", "男");
            a.addProperty("business_name", "李记");
            a.addProperty("business_type", "餐饮");
            a.addProperty("business_num", "4401062019");
            a.addProperty("face", "uploads/verify/face.jpg");
            // This member record carries status 1, while a fresh application in the guest test is
            // expected to end at status 3.
            a.addProperty("status", 1);
            a.addProperty("reason", "");
            a.addProperty("time", 1500000000L);
            u.add("v1", a);
        }
        // The device side must agree with the server: the centre takes the label and the apply
        // row's visibility from isApply and userType in the config preferences. commit writes
        // synchronously, so the next screen start already reads the flags.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("isApply", true).putString("userType", kind).commit();
        return u;
    }

    @Test
    public void aGuestAppliesForVerification() throws Exception {
        // A plain user with no v1 record and no isApply flag: the centre shows the apply row,
        // refuses the account screen with a toast, and still opens the order list.
        JsonObject u = user("13924001201", 0);
        UserCenterActivity centre = start(UserCenterActivity.class);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_apply).getVisibility());
        tap(centre, R.id.rl_my_account);
        assertEquals("您还未通过认证，请先申请认证", lastToast());
        tap(centre, R.id.rl_my_order);
        next(centre, MyOrdersActivity.class);

        tap(centre, R.id.tv_person_apply);
        ApplyPublicActivity apply = next(centre, ApplyPublicActivity.class);
        // An empty submit is refused on the real name first. Even with every field and four photos
        // filled, the next refusal is the unticked agreement, so checks stop at the first missing
        // item.
        tap(apply, R.id.btn_submit);
        assertEquals("请输入真实姓名", lastToast());
        type(apply, R.id.et_person_name, "王五");
        type(apply, R.id.et_person_card, "440106199202022345");
        pickPhoto(apply, R.id.iv_person_card_hand);
        pickPhoto(apply, R.id.iv_person_card_front);
        pickPhoto(apply, R.id.iv_person_card_back);
        pickPhoto(apply, R.id.iv_people);
        tap(apply, R.id.btn_submit);
        assertEquals("请勾选途鸟派单协议", lastToast());
        tap(apply, R.id.iv_agree_flag);
        tap(apply, R.id.btn_submit);
        // The screen finishes only after the server answers, so this wait covers the round trip,
        // and the success toast follows it.
        waitFor("the application", apply::isFinishing);
        assertEquals("申请认证成功,工作人员会在3-5个工作日处理", lastToast());
        // back hands the finished screen's return to the centre, and settle lets the centre's
        // refresh run before the server is checked.
        back(centre, apply);
        settle();
        synchronized (server.db) {
            JsonObject a = u.getAsJsonObject("v1");
            assertEquals("user", a.get("kind").getAsString());
            assertEquals(3, a.get("status").getAsInt());
            assertEquals("王五", a.get("real_name").getAsString());
            // The pap field names an uploaded file. Its bytes must be in the server's file table
            // and be non-empty, which shows a picked photo went up with the form.
            assertTrue(server.db.files.get("v4.courier-app.example/" + a.get("pap").getAsString()).length > 0);
        }
        // The back office's review call for this phone must succeed once the application is
        // pending.
        assertEquals("200 passed", hostCall("/old/v1/review?phone=13924001201&pass=1"));
    }

    @Test
    public void aMemberSeesTheProfileAndChangesThePhone() {
        // Kind user makes the centre label the member 个人 and hide the apply row; kind store, in
        // the merchant test, gives 商家.
        JsonObject u = member("13924001202", "user");
        UserCenterActivity centre = start(UserCenterActivity.class);
        assertEquals("个人", text(centre, R.id.tv_label));
        assertEquals(View.GONE, centre.findViewById(R.id.ll_apply).getVisibility());

        tap(centre, R.id.rl_apply_public);
        ApplyPersonPassActivity pass = next(centre, ApplyPersonPassActivity.class);
        // The pass screen fills the name field from the nickname rather than real_name, and the
        // card field from the certificate.
        assertEquals("小李", text(pass, R.id.et_person_name));
        assertEquals("440106199001011234", text(pass, R.id.et_person_card));

        tap(centre, R.id.iv_people);
        MyPersonInfoActivity profile = next(centre, MyPersonInfoActivity.class);
        assertEquals("小李", text(profile, R.id.tv_name));
        assertEquals("李四", text(profile, R.id.tv_real_name));
        assertEquals("13924001202", text(profile, R.id.tv_tel));

        tap(profile, R.id.rl_my_tel);
        UpdatePhoneVerActivity verify = next(profile, UpdatePhoneVerActivity.class);
        type(verify, R.id.et_phone, "13924001202");
        tap(verify, R.id.btn_get_code);
        waitFor("the code", () -> "获取验证码成功".equals(lastToast()));
        // Types a code sure to differ from the one the server sent: 000000, or 111111 when 000000
        // is the sent code. That guarantees the refusal toast.
        type(verify, R.id.et_code, "000000".equals(code("13924001202")) ? "111111" : "000000");
        tap(verify, R.id.btn_next);
        waitFor("the refusal", () -> "验证码错误".equals(lastToast()));
        type(verify, R.id.et_code, code("13924001202"));
        tap(verify, R.id.btn_next);
        // Proving the old phone finishes the verify screen, which then opens the change screen.
        waitFor("the proven phone", verify::isFinishing);
        UpdatePhoneActivity change = next(verify, UpdatePhoneActivity.class);
        type(change, R.id.et_phone, "13924001203");
        tap(change, R.id.btn_get_code);
        waitFor("the code", () -> "获取验证码成功".equals(lastToast()));
        type(change, R.id.et_code, code("13924001203"));
        tap(change, R.id.btn_next);
        // The expected toast ends in a tab character and is matched exactly.
        waitFor("the change", () -> "更换手机成功,请重新登录\t".equals(lastToast()));
        synchronized (server.db) {
            assertEquals("13924001203", u.get("phone").getAsString());
            // The same user object is re-keyed: the new phone maps to it by identity, and the old
            // key is gone.
            assertTrue(server.db.users.get("13924001203") == u);
            assertFalse(server.db.users.containsKey("13924001202"));
        }
    }

    @Test
    public void aMerchantRenamesTheBusinessAndComplains() throws Exception {
        JsonObject u = member("13924001204", "store");
        UserCenterActivity centre = start(UserCenterActivity.class);
        assertEquals("商家", text(centre, R.id.tv_label));
        tap(centre, R.id.iv_people);
        MyBussInfoActivity business = next(centre, MyBussInfoActivity.class);
        assertEquals("李记", text(business, R.id.tv_buss_name));
        tap(business, R.id.rl_my_buss_name);
        UpdateBussInfoActivity edit = next(business, UpdateBussInfoActivity.class);
        // Saving an empty name must be refused before any request is made.
        tap(edit, R.id.btn_save);
        assertEquals("请输入商家名称", lastToast());
        type(edit, R.id.et_info, "李记便利店");
        tap(edit, R.id.btn_save);
        waitFor("the change", edit::isFinishing);
        // Returning to the info screen and settling must refresh its label from the saved name.
        back(business, edit);
        settle();
        assertEquals("李记便利店", text(business, R.id.tv_buss_name));
        synchronized (server.db) {
            assertEquals("李记便利店", u.getAsJsonObject("v1").get("business_name").getAsString());
        }

        tap(centre, R.id.rl_suggest_tuniao);
        AdviceTuNiaoActivity complain = next(centre, AdviceTuNiaoActivity.class);
        ((CheckBox) complain.findViewById(R.id.cb_delay_send)).setChecked(true);
        tap(complain, R.id.btn_submit);
        assertEquals("请输入工号", lastToast());
        type(complain, R.id.et_num, "TN9003");
        type(complain, R.id.et_tel, "13924001204");
        tap(complain, R.id.btn_submit);
        waitFor("the complaint", complain::isFinishing);
        synchronized (server.db) {
            java.util.List<JsonObject> all = server.db.table("old_work_complaints");
            JsonObject c = all.get(all.size() - 1);
            // The typed TN9003 is stored without its TN prefix, together with the typed phone and
            // the member's uid.
            assertEquals("9003", c.get("courier").getAsString());
            assertEquals("13924001204", c.get("phone").getAsString());
            assertEquals(u.get("uid").getAsString(), c.get("uid").getAsString());
        }
    }

    /** An order of the member's taken by courier 9002, in this status; returns its number. */
    private String order(JsonObject u, int status) {
        // One fresh id serves as both oid and id. The order's number is PD plus that id, and that
        // number is what the screens receive in their num extra.
        String id = server.db.newOid();
        JsonObject o = new JsonObject();
        o.addProperty("oid", id);
        o.addProperty("id", id);
        o.addProperty("num", "PD" + id);
        o.addProperty("old", true);
        o.addProperty("uid", u.get("uid").getAsString());
        o.addProperty("phone", u.get("phone").getAsString());
        o.addProperty("status", status);
        o.addProperty("paid", true);
        o.addProperty("allmoney", 20.0);
        o.addProperty("qid", "9002");
        // Only a status-4 order starts with chat "1". The comment test expects the comment to turn
        // it into "2".
        o.addProperty("chat", status == 4 ? "1" : "0");
        o.add("raddr", new JsonArray());
        server.db.orders.add(o);
        return "PD" + id;
    }

    @Test
    public void cancelAnOrderOnItsWayAndCommentOnADeliveredOne() {
        JsonObject u = member("13924001205", "user");
        String onItsWay;
        String delivered;
        // Both orders are added in this order under the lock. The on-the-way order therefore sits
        // second from the end of the order list, and the delivered one is last.
        synchronized (server.db) {
            onItsWay = order(u, 2);
            delivered = order(u, 4);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderCancleActivity.class);
        i.putExtra("num", onItsWay);
        MyOrderCancleActivity cancel = start(MyOrderCancleActivity.class, i);
        tap(cancel, R.id.btn_cancle);
        assertEquals("请选择取消原因", lastToast());
        ((CheckBox) cancel.findViewById(R.id.cb_not_agree)).setChecked(true);
        type(cancel, R.id.et_comments, "改天再发");
        tap(cancel, R.id.btn_cancle);
        waitFor("the cancel", cancel::isFinishing);
        // The cancel screen must finish with result code 99 for whoever opened it.
        assertEquals(99, shadowOf(cancel).getResultCode());
        synchronized (server.db) {
            assertEquals(6, server.db.orders.get(server.db.orders.size() - 2).get("status").getAsInt());
            // The stored reason is the ticked reason's text and the typed comment joined by a
            // comma.
            assertEquals("价格没谈拢,改天再发",
                    server.db.orders.get(server.db.orders.size() - 2).get("cancel").getAsString());
            // The member started at 0, and the cancelled order was paid with allmoney 20.0. The
            // balance must therefore become 20.0, the whole amount returned.
            assertEquals(20.0, u.get("balance").getAsDouble(), 0.001);
        }

        i = new Intent(RuntimeEnvironment.getApplication(), CommentsTnActivity.class);
        i.putExtra("num", delivered);
        i.putExtra("gid", "9002");
        CommentsTnActivity comment = start(CommentsTnActivity.class, i);
        // The courier number shown is TN plus the gid extra, so 9002 shows as TN9002.
        assertEquals("工号：TN9002", text(comment, R.id.tv_grab_num));
        type(comment, R.id.et_comments, "送得很快");
        tap(comment, R.id.btn_add);
        waitFor("the comment", comment::isFinishing);
        synchronized (server.db) {
            assertEquals("2", server.db.orders.get(server.db.orders.size() - 1).get("chat").getAsString());
            java.util.List<JsonObject> ratings = server.db.table("old_ratings");
            assertEquals("送得很快", ratings.get(ratings.size() - 1).get("chat").getAsString());
        }
    }

    /**
     * Reads the code the server last issued for a phone, under the server lock; the result is null
     * if none was issued.
     */
    private String code(String phone) {
        synchronized (server.db) {
            return server.db.smsCodes.get(phone);
        }
    }
}
