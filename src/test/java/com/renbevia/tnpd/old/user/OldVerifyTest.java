/*
 * Tests personal and enterprise verification, which start from the menu's rl_my_tuniao entry. The
 * form that opens follows the user's type: "1" leads to GeRenRenZhenActivity and "2" to
 * QiYeRenZhenActivity. Each test fills its form through local checks, picks photos with pickPhoto,
 * submits, and then reads what the server stored. A review is then passed or refused through
 * hostCall. After backToMenu reloads the profile, tapping the entry again leads to
 * NewMyTuNiaoActivity once passed, or back to the form once refused.
 */
package com.renbevia.tnpd.old.user;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AgreeActivity;
import com.renbevia.tnpd.ui.GeRenRenZhenActivity;
import com.renbevia.tnpd.ui.NewMyTuNiaoActivity;
import com.renbevia.tnpd.ui.QiYeRenZhenActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal and enterprise verification, from the menu's "my couriers"; the service agreement. */
public class OldVerifyTest extends OldUserTest {

    /**
     * A personal user applies: a wrong ID number is refused, then the application waits for the back office; once
     * passed, "my couriers" opens.
     */
    @Test
    public void personalVerification() throws Exception {
        JsonObject u = signInOld("13900023101", "abc123");
        synchronized (server.db) {
            // Type "1" makes the entry offer the personal form.
            u.addProperty("type", "1");
        }
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_my_tuniao);
        assertTrue(((TextView) dialog().findViewById(R.id.tv_info)).getText().toString().startsWith("申请开通绑定途鸟功能"));
        tapDialog(R.id.btn_ok);
        GeRenRenZhenActivity apply = next(menu, GeRenRenZhenActivity.class);

        // With nothing filled, the form's own check answers at once, so no wait is needed.
        tap(apply, R.id.btn_submit);
        assertEquals("请填写真实姓名", lastToast());
        type(apply, R.id.et_realname, "张三");
        // This ID number is one character short (17), which passes the local checks but is refused
        // later.
        type(apply, R.id.et_card, "44010619900101123");
        tap(apply, R.id.rb_y);
        pickPhoto(apply, R.id.iv_card_img_1);
        pickPhoto(apply, R.id.iv_card_img_2);
        tap(apply, R.id.btn_submit);
        // Two photos are not enough; the third photo (iv_card_img_3) is required before the form
        // goes further.
        assertEquals("请上传身份证反面照", lastToast());
        pickPhoto(apply, R.id.iv_card_img_3);
        tap(apply, R.id.iv_agree_flag);
        tap(apply, R.id.btn_submit);
        // The refusal arrives after the submit has been handled, not at once, so it is waited for.
        waitFor("the refusal", () -> "身份证号格式不正确".equals(lastToast()));

        // The agreement opens above the form, and the form stays open underneath, so it can be
        // edited again afterwards.
        tap(apply, R.id.tv_agree);
        AgreeActivity agreement = next(apply, AgreeActivity.class);
        assertEquals("http://www.app.example/apphelp/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.wv)).getLastLoadedUrl());

        // 18 characters ending in a lowercase x; the stored cardId has it uppercased.
        type(apply, R.id.et_card, "44010619900101123x");
        tap(apply, R.id.btn_submit);
        // Either outcome ends the wait; the assertions that follow decide which one happened.
        waitFor("the application sent", () -> apply.isFinishing() || dialogShowing());
        assertEquals("申请认证成功,工作人员会在3-5个工作日处理", ((TextView) dialog().findViewById(R.id.tv_info)).getText().toString());
        tapDialog(R.id.btn_ok);
        assertTrue(apply.isFinishing());
        synchronized (server.db) {
            JsonObject personal = u.getAsJsonObject("personal");
            assertEquals("张三", personal.get("cardName").getAsString());
            assertEquals("44010619900101123X", personal.get("cardId").getAsString());
            // After rb_y was tapped, the stored sex is "2".
            assertEquals("2", personal.get("sex").getAsString());
            // The uploaded back photo is stored in the server's files under the host-prefixed
            // name, and it is not empty.
            assertTrue(server.db.files.get("v4.courier-app.example/" + personal.get("cardImgBack").getAsString()).length > 0);
        }

        backToMenu(menu);
        tap(menu, R.id.rl_my_tuniao);
        // Until the review, tapping the entry shows the "submitted" dialog instead of opening a
        // form.
        assertTrue(((TextView) dialog().findViewById(R.id.tv_info)).getText().toString().startsWith("您好，申请资料已经成功提交"));
        tapDialog(R.id.btn_cancle);

        // Passing the review copies the name onto the user's own row, which the reloaded menu then
        // reads.
        assertEquals("200 passed", hostCall("/review?phone=13900023101&kind=personal&pass=1"));
        synchronized (server.db) {
            assertEquals("张三", u.get("cardName").getAsString());
        }
        backToMenu(menu);
        tap(menu, R.id.rl_my_tuniao);
        next(menu, NewMyTuNiaoActivity.class);
    }

    /** An enterprise user applies with the company, its account, its manager and four photos; a refusal lets it apply again. */
    @Test
    public void enterpriseVerification() throws Exception {
        JsonObject u = signInOld("13900023102", "abc123");
        synchronized (server.db) {
            // Type "2" makes the same entry offer the enterprise form.
            u.addProperty("type", "2");
        }
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_my_tuniao);
        tapDialog(R.id.btn_ok);
        QiYeRenZhenActivity apply = next(menu, QiYeRenZhenActivity.class);
        type(apply, R.id.et_qiye_name, "广州某某物流有限公司");
        type(apply, R.id.et_qiye_short_name, "某某物流");
        type(apply, R.id.et_qiye_license, "91440101MA5ABCDE12");
        type(apply, R.id.et_qiye_address, "天河路208号");
        type(apply, R.id.et_qiye_tel, "020-88886666");
        type(apply, R.id.et_qiye_account_name, "广州某某物流有限公司");
        tap(apply, R.id.btn_submit);
        // The bank must be chosen from the list; typing the other fields is not enough.
        assertEquals("请选择开户行", lastToast());
        tap(apply, R.id.et_qiye_bank_id);
        // Picks the fifth entry of the bank dialog, and its name fills et_qiye_bank_id.
        dialogPick(4);
        assertEquals("招商银行", text(apply, R.id.et_qiye_bank_id));
        type(apply, R.id.et_qiye_bank, "天河支行");
        type(apply, R.id.et_qiye_bank_account, "755912345678901");
        type(apply, R.id.et_qiye_own, "李四");
        type(apply, R.id.et_qiye_card, "440106198801011234");
        pickPhoto(apply, R.id.iv_qiye_license_img);
        pickPhoto(apply, R.id.iv_qiye_img);
        pickPhoto(apply, R.id.iv_qiye_own_card_img_1);
        pickPhoto(apply, R.id.iv_qiye_own_card_img_2);
        tap(apply, R.id.tv_agree_flag);
        tap(apply, R.id.btn_submit);
        waitFor("the application sent", () -> apply.isFinishing() || dialogShowing());
        tapDialog(R.id.btn_ok);
        assertTrue(apply.isFinishing());
        synchronized (server.db) {
            JsonObject e = u.getAsJsonObject("enterprise");
            assertEquals("广州某某物流有限公司", e.get("fullName").getAsString());
            assertEquals("招商银行", e.get("bank").getAsString());
            assertEquals("755912345678901", e.get("bankAccount").getAsString());
            // The fourth photo's upload is stored like the others, under the host-prefixed name.
            assertTrue(server.db.files.get("v4.courier-app.example/" + e.get("ownCardImg2").getAsString()).length > 0);
        }

        // kind=company with pass=0 refuses the application.
        assertEquals("200 rejected", hostCall("/review?phone=13900023102&kind=company&pass=0"));
        backToMenu(menu);
        tap(menu, R.id.rl_my_tuniao);
        // After a refusal, the dialog's OK leads back to the enterprise form for a new
        // application.
        assertEquals("您好，申请失败，请重新审核！", ((TextView) dialog().findViewById(R.id.tv_info)).getText().toString());
        tapDialog(R.id.btn_ok);
        next(menu, QiYeRenZhenActivity.class);
    }
}
