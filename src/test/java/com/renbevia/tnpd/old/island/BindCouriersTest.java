/*
 * Covers the binding application form and the user centre's entry to it, against the test server.
 * The first test fills in the form step by step and checks which missing field or photo is
 * reported first. It then checks that a 17-character ID is refused by the server, while an
 * 18-character one ending in lowercase x is accepted and stored in uppercase. The second test
 * walks the user centre through the application's states: none, pending, refused and passed. It
 * edits the user's bindApply object under the server.db lock, or calls the server's review
 * endpoint, and resumes the activity each time so it reloads.
 */
package com.renbevia.tnpd.old.island;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.JoinActivity;
import com.renbevia.tnpd.ui.NewMyTuNiaoActivity;
import com.renbevia.tnpd.ui.NewMyTuniaoApply;
import com.renbevia.tnpd.ui.NewMyTuniaoStatusActivity;
import com.renbevia.tnpd.ui.NewUserCenterActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre as an activity, and applying to bind couriers. */
public class BindCouriersTest extends IslandTest {

    /** The application with its five photos; a missing field and a malformed ID number are refused. */
    @Test
    public void applyToBindCouriers() throws Exception {
        JsonObject u = user("13924000201", 0);
        NewMyTuniaoStatusActivity status = start(NewMyTuniaoStatusActivity.class);
        assertEquals("您还没有绑定途鸟，申请绑定后即可使用途鸟专属服务", text(status, R.id.tv_status));
        tap(status, R.id.btn_shengqingbind);
        NewMyTuniaoApply apply = next(status, NewMyTuniaoApply.class);

        type(apply, R.id.et_person_name, "张三");
        type(apply, R.id.et_person_card, "44010619900101123");
        type(apply, R.id.et_dianpudizhi, "天河路208号");
        type(apply, R.id.et_lianxiphone, "13924000201");
        tap(apply, R.id.btn_submit);
        // The shop name is checked before any photo, so it is the first thing reported while every
        // photo is still missing.
        assertEquals("请输入店铺名称", lastToast());
        type(apply, R.id.et_dianpuname, "张三便利店");
        for (int id : new int[]{R.id.img_sfzs, R.id.img_sfzz, R.id.img_sfzf, R.id.img_yy}) {
            pickPhoto(apply, id);
        }
        tap(apply, R.id.btn_submit);
        // After the four other photos, the shop-front photo is the one still missing.
        assertEquals("请上传店铺正面照", lastToast());
        pickPhoto(apply, R.id.img_dp);
        tap(apply, R.id.btn_submit);
        // The form's own checks pass, so the refusal arrives asynchronously from the server, and
        // no application is stored.
        waitFor("the refusal", () -> "身份证号格式不正确".equals(lastToast()));
        synchronized (server.db) {
            assertFalse(u.has("bindApply"));
        }

        // A lowercase final x is accepted, and the server stores it as "X".
        type(apply, R.id.et_person_card, "44010619900101123x");
        tap(apply, R.id.btn_submit);
        waitFor("the answer", () -> "申请认证成功,工作人员会在1-3个工作日处理".equals(shownDialogText()));
        tapDialog(R.id.btn_ok);
        assertTrue(apply.isFinishing());
        synchronized (server.db) {
            JsonObject a = u.getAsJsonObject("bindApply");
            assertEquals(2, a.get("status").getAsInt());
            assertEquals("张三便利店", a.get("shop_name").getAsString());
            assertEquals("44010619900101123X", a.get("card").getAsString());
            // The shop photo's stored name must resolve to a non-empty upload in the server's
            // files map.
            assertTrue(server.db.files.get("v4.courier-app.example/" + a.get("shop_img").getAsString()).length > 0);
        }
    }

    /** The header from the profile; "my couriers" follows the application's review; the discover page. */
    @Test
    public void userCentreFollowsTheApplication() throws Exception {
        JsonObject u = user("13924000202", 0);
        synchronized (server.db) {
            u.addProperty("nickname", "小张");
        }
        ActivityController<NewUserCenterActivity> c = Robolectric.buildActivity(NewUserCenterActivity.class).setup();
        NewUserCenterActivity centre = c.get();
        settle();
        // The header shows the profile nickname, and the phone number as its label.
        assertEquals("小张", text(centre, R.id.tv_name));
        assertEquals("13924000202", text(centre, R.id.tv_label));

        tap(centre, R.id.rl_my_tuniao);
        // With no application on record, the entry offers to apply, and OK opens the form.
        assertTrue(dialogText().startsWith("申请开通绑定途鸟功能"));
        tapDialog(R.id.btn_ok);
        next(centre, NewMyTuniaoApply.class);

        synchronized (server.db) {
            JsonObject a = new JsonObject();
            a.addProperty("shop_name", "张记");
            a.addProperty("status", 2);
            u.add("bindApply", a);
        }
        // The application is pending (status 2), so after reloading, the entry shows the waiting
        // message instead of opening anything.
        c.pause().resume();
        settle();
        tap(centre, R.id.rl_my_tuniao);
        assertEquals("您好，申请资料已经成功提交，途鸟客服需要1-3工作日进行审核，请耐心等待！", dialogText());
        tapDialog(R.id.btn_cancle);

        // A review with pass=0 marks the application refused, and the centre then offers to apply
        // again.
        assertEquals("200 refused", hostCall("/old/bind/review?phone=13924000202&pass=0"));
        c.pause().resume();
        settle();
        tap(centre, R.id.rl_my_tuniao);
        assertEquals("您好，申请失败，请重新审核！", dialogText());
        tapDialog(R.id.btn_ok);
        next(centre, NewMyTuniaoApply.class);

        synchronized (server.db) {
            // Status is put back to 2, the pending value used above, before the passing review is
            // called.
            u.getAsJsonObject("bindApply").addProperty("status", 2);
        }
        assertEquals("200 passed", hostCall("/old/bind/review?phone=13924000202&pass=1"));
        c.pause().resume();
        settle();
        tap(centre, R.id.rl_my_tuniao);
        // Once the application has passed, the entry opens the couriers screen directly.
        next(centre, NewMyTuNiaoActivity.class);

        tap(centre, R.id.rl_faxian);
        JoinActivity discover = next(centre, JoinActivity.class);
        // The discover entry opens a screen whose web view loads the join page.
        assertEquals("http://www.app.example/apphelp/join.html",
                shadowOf((WebView) discover.findViewById(R.id.web_join)).getLastLoadedUrl());
    }
}
