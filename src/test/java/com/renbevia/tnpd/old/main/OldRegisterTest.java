/*
 * Runs registration from the login screen's new-user link against the server's users and SMS
 * codes. A personal account with an inviter returns to login with the form filled in, while an
 * enterprise account is logged in and moves on to verification. Mistakes keep the form and create
 * no user. openWithCode stores a fix, opens the form, requests a code and waits for it, and code()
 * reads the code the server saved so the test can type it.
 */
package com.renbevia.tnpd.old.main;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AgreeActivity;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.NewRegisterActivity;
import com.renbevia.tnpd.ui.QiYeRenZhenActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen, personal or enterprise, with an inviter. */
public class OldRegisterTest extends OldAppTest {

    /** The register screen as the login screen's "new user" opens it, with the phone's code requested. */
    private NewRegisterActivity openWithCode(String phone) {
        // The fix is stored first; the new user's city_code 440106 checked below matches it.
        storeFix();
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_new_user);
        NewRegisterActivity reg = next(login, NewRegisterActivity.class);
        type(reg, R.id.et_phone, phone);
        tap(reg, R.id.btn_get_code);
        // The success toast means the server has saved the code, so code() can read it right
        // after.
        waitFor("the code", () -> "获取验证码成功".equals(lastToast()));
        return reg;
    }

    private String code(String phone) {
        synchronized (server.db) {
            // Gives null for a phone whose code was never requested.
            return server.db.smsCodes.get(phone);
        }
    }

    @Test
    public void personalWithInviterReturnsToLogin() {
        JsonObject inviter;
        synchronized (server.db) {
            inviter = server.db.addUser("13720000001", "abc123");
        }
        NewRegisterActivity reg = openWithCode("13720000002");
        // The agreement opens on top, but reg keeps its views, so typing into it goes on below.
        tap(reg, R.id.tv_agree);
        AgreeActivity agree = next(reg, AgreeActivity.class);
        assertEquals("http://www.app.example/apphelp/agreement.html",
                shadowOf((WebView) agree.findViewById(R.id.wv)).getLastLoadedUrl());
        type(reg, R.id.et_code, code("13720000002"));
        type(reg, R.id.et_password, "pass123");
        type(reg, R.id.et_repass, "pass123");
        // The inviter is given by uid, and the server stores that uid as the new user's inviter.
        type(reg, R.id.et_yaoqingren, inviter.get("uid").getAsString());
        // Without the agree flag, register stops with a toast; mistakesKeepTheForm checks that
        // case.
        tap(reg, R.id.iv_agree_flag);
        tap(reg, R.id.btn_register);
        waitFor("registered", () -> shadowOf(reg).peekNextStartedActivity() != null);
        LoginActivity login = next(reg, LoginActivity.class);
        // Login comes back filled with the new phone and password, ready to tap.
        assertEquals("13720000002", text(login, R.id.et_name));
        assertEquals("pass123", text(login, R.id.et_pass));
        synchronized (server.db) {
            JsonObject u = server.db.users.get("13720000002");
            assertEquals("pass123", u.get("password").getAsString());
            // Type "1" is the personal account; the enterprise test expects "2".
            assertEquals("1", u.get("type").getAsString());
            assertEquals("440106", u.get("city_code").getAsString());
            assertEquals(inviter.get("uid").getAsString(), u.get("inviter").getAsString());
        }
    }

    @Test
    public void enterpriseGoesOnToVerification() {
        NewRegisterActivity reg = openWithCode("13720000003");
        // rb_qy picks the enterprise account and relabels the register button to the next step.
        tap(reg, R.id.rb_qy);
        assertEquals("下一步", text(reg, R.id.btn_register));
        type(reg, R.id.et_code, code("13720000003"));
        type(reg, R.id.et_password, "pass123");
        type(reg, R.id.et_repass, "pass123");
        tap(reg, R.id.iv_agree_flag);
        tap(reg, R.id.btn_register);
        waitFor("registered", () -> shadowOf(reg).peekNextStartedActivity() != null);
        next(reg, QiYeRenZhenActivity.class);
        synchronized (server.db) {
            JsonObject u = server.db.users.get("13720000003");
            assertEquals("2", u.get("type").getAsString());
            // Unlike the personal path, the enterprise path stores the session right away, so
            // verification runs signed in.
            assertEquals(u.get("uid").getAsString(), LocalParameter.getInstance().getUid());
            assertEquals(u.get("ucode").getAsString(), LocalParameter.getInstance().getUcode());
        }
    }

    @Test
    public void mistakesKeepTheForm() {
        synchronized (server.db) {
            server.db.addUser("13720000004", "abc123");
        }
        storeFix();
        NewRegisterActivity reg = start(NewRegisterActivity.class);
        // Register before any code request is refused on the device, without waitFor.
        tap(reg, R.id.btn_register);
        assertEquals("请先点击获取验证码", lastToast());
        type(reg, R.id.et_phone, "13720000004");
        tap(reg, R.id.btn_get_code);
        // A phone already in the users table is refused at the code request.
        waitFor("the answer", () -> "该手机号已注册".equals(lastToast()));

        // A fresh form with a real code; reg now points at the new screen.
        reg = openWithCode("13720000005");
        String code = code("13720000005");
        type(reg, R.id.et_code, code);
        type(reg, R.id.et_password, "pass123");
        type(reg, R.id.et_repass, "pass123");
        tap(reg, R.id.btn_register);
        // The missing agree flag is caught before any request, so the toast is checked directly.
        assertEquals("请勾选飞雁配送协议", lastToast());
        tap(reg, R.id.iv_agree_flag);
        // Picks a six-digit code that cannot equal the real one, so the server must answer that
        // the code is wrong.
        type(reg, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        tap(reg, R.id.btn_register);
        waitFor("the answer", () -> "验证码错误".equals(lastToast()));
        type(reg, R.id.et_code, code);
        // A uid no user has, so the server refuses the inviter.
        type(reg, R.id.et_yaoqingren, "19999999999");
        tap(reg, R.id.btn_register);
        waitFor("the answer", () -> "邀请人不存在".equals(lastToast()));
        assertNull(shadowOf(reg).getNextStartedActivity());
        synchronized (server.db) {
            // After every refusal no user exists for the phone.
            assertFalse(server.db.users.containsKey("13720000005"));
        }
    }
}
