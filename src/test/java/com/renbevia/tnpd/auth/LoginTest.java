package com.renbevia.tnpd.auth;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.activity.view.LoginCodeActivity;
import com.renbevia.tnpd.activity.view.LoginNextActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in with phone and password; the account checks of the login screen. */
public class LoginTest extends AuthTest {

    @Test
    public void phoneAndPassword() {
        String phone = "13900000401";
        server.db.addUser(phone, "pw4001");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_name, phone);
        tap(login, R.id.btn_commit);
        waitFor("password screen", () -> started(login));
        LoginNextActivity next = next(login, LoginNextActivity.class);

        type(next, R.id.et_password, "wrong");
        tap(next, R.id.btn_commit);
        waitFor("refusal", () -> "账号或密码错误".equals(lastToast()));
        assertFalse(next.isFinishing());
        assertNull(signedIn());

        type(next, R.id.et_password, "pw4001");
        tap(next, R.id.btn_commit);
        waitFor("home screen", next::isFinishing);
        next(next, MainActivity.class);
        assertEquals(phone, signedIn());
        assertEquals(phone, LocalParameter.getInstance().getLoginPhone());
        JsonObject report = server.db.users.get(phone).getAsJsonObject("login");
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()),
                report.get("clientId").getAsString());
    }

    /** An empty phone field, a malformed number, a disabled account, and an unknown phone (to the register code). */
    @Test
    public void accountChecks() {
        String disabled = "13900000402";
        server.db.addUser(disabled, "pw4002").addProperty("status", 2);
        LoginActivity login = start(LoginActivity.class);

        tap(login, R.id.btn_commit);
        assertEquals("\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7\u7801", lastToast());

        type(login, R.id.et_name, "12345");
        tap(login, R.id.btn_commit);
        waitFor("format refusal", () -> "请输入正确的手机号码".equals(lastToast()));

        type(login, R.id.et_name, disabled);
        tap(login, R.id.btn_commit);
        waitFor("disabled", () -> ("\u60a8\u7684\u8d26\u53f7\u88ab\u6c38\u4e45\u7981\u7528\uff0c\u8bf7\u8054"
                + "\u7cfb\u5ba2\u670d").equals(lastToast()));
        assertFalse(started(login));

        type(login, R.id.et_name, "13900000403");
        tap(login, R.id.btn_commit);
        waitFor("code screen", () -> started(login));
        LoginCodeActivity code = next(login, LoginCodeActivity.class);
        assertEquals(1, code.getIntent().getIntExtra("type", 0));
        assertTrue(text(code, R.id.tv_phone).endsWith("13900000403"));
    }

    /** No password field whose eye calls a method this screen lacks, nor the older screen's links. */
    @Test
    public void onlyItsOwnControls() {
        LoginActivity login = start(LoginActivity.class);
        assertNull(login.findViewById(R.id.img_xianshi));
        assertFalse(shows(login, "新用户注册"));
    }
}
