/*
 * Drives two password flows on the password screen and checks both the on-screen feedback and the
 * user record in the test server's database afterwards. The first reaches the screen from the
 * password step of login. It sends a code, is refused with a wrong code, then succeeds with the
 * real one. The second reaches the screen from settings with the signed-in phone already filled
 * in, and checks the six-digit rule for the trade password. Each test uses a different phone
 * number.
 */
package com.renbevia.tnpd.auth;

import android.content.Intent;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.LoginNextActivity;
import com.renbevia.tnpd.activity.view.PasswordActivity;
import com.renbevia.tnpd.activity.view.SettingActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting the login password (forgotten, from the password screen) and setting the trade password. */
public class PasswordTest extends AuthTest {

    @Test
    public void resetLoginPassword() throws Exception {
        String phone = "13900000801";
        server.db.addUser(phone, "old8001");
        LoginNextActivity next = start(LoginNextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginNextActivity.class).putExtra("phone", phone));
        tap(next, R.id.tv_new_password);
        PasswordActivity password = next(next, PasswordActivity.class);
        assertEquals("登录密码", text(password, R.id.tv_title));

        tap(password, R.id.btn_get_code);
        assertEquals("请输入电话号码", lastToast());
        type(password, R.id.et_phone, phone);
        tap(password, R.id.btn_get_code);
        waitFor("SMS sent", () -> "验证码已发送".equals(lastToast()));
        String sent = sms(phone);

        // The wrong code can never equal the one sent: if the server sent 000000 the test types
        // 111111, otherwise 000000.
        type(password, R.id.et_code, sent.equals("000000") ? "111111" : "000000");
        type(password, R.id.et_new_password, "new8001");
        tap(password, R.id.btn_submit);
        waitFor("refusal", () -> "验证码错误".equals(lastToast()));
        // A refused code must leave the screen open; the retry below changes only the code, so the
        // new password typed before is reused.
        assertFalse(password.isFinishing());

        type(password, R.id.et_code, sent);
        tap(password, R.id.btn_submit);
        waitFor("closed", password::isFinishing);
        assertEquals("登录密码修改成功", lastToast());
        // The screen reports success to its caller with result code 100, read here from the shadow
        // of the finished activity.
        assertEquals(100, shadowOf(password).getResultCode());
        assertEquals("new8001", server.db.users.get(phone).get("password").getAsString());
    }

    @Test
    public void setTradePassword() throws Exception {
        String phone = "13900000802";
        signIn(phone, "pw8002");
        // The settings screen's password entry fills the phone field from the stored login phone,
        // so it is stored before the screen starts; the et_phone assertion checks that value.
        LocalParameter.getInstance().putLoginPhone(phone).commit();
        SettingActivity setting = start(SettingActivity.class);
        tap(setting, R.id.tv_charge_password);
        PasswordActivity password = next(setting, PasswordActivity.class);
        assertEquals("设置交易密码", text(password, R.id.tv_title));
        assertEquals(phone, text(password, R.id.et_phone));

        tap(password, R.id.btn_get_code);
        waitFor("SMS sent", () -> "验证码已发送".equals(lastToast()));
        type(password, R.id.et_code, sms(phone));
        // Five digits are refused, and nothing is written to the user's payPassword field on the
        // server.
        type(password, R.id.et_new_password, "12345");
        tap(password, R.id.btn_submit);
        waitFor("refusal", () -> "交易密码为6位数字".equals(lastToast()));
        assertFalse(server.db.users.get(phone).has("payPassword"));

        // Typing seven digits leaves only six in the field, as the next assertion checks, so
        // 123456 is what gets submitted.
        type(password, R.id.et_new_password, "1234567");
        assertEquals("123456", text(password, R.id.et_new_password));
        tap(password, R.id.btn_submit);
        waitFor("closed", password::isFinishing);
        assertEquals("交易密码设置成功", lastToast());
        assertEquals("123456", server.db.users.get(phone).get("payPassword").getAsString());
        // Setting the trade password adds payPassword to the user and leaves the login password it
        // signed in with unchanged.
        assertTrue("the login password stays", server.db.users.get(phone).get("password").getAsString().equals("pw8002"));
    }
}
