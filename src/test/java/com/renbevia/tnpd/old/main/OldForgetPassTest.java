/*
 * Runs the forgotten-password flow from the login screen. openWithCode() asks for an SMS code and
 * waits for the success toast. The first test submits the code the server stored and sees the new
 * password saved. The second walks through each rejected input and then a wrong code, and checks
 * that the old password is still stored afterwards.
 */
package com.renbevia.tnpd.old.main;

import android.app.Dialog;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.ForgetPassActivity;
import com.renbevia.tnpd.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Resetting a forgotten login password from the login screen. */
public class OldForgetPassTest extends OldAppTest {

    /**
     * The code request is answered asynchronously, so the helper waits for its toast before
     * returning.
     */
    private ForgetPassActivity openWithCode(String phone) {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_forget_pass);
        ForgetPassActivity forget = next(login, ForgetPassActivity.class);
        type(forget, R.id.et_phone, phone);
        tap(forget, R.id.btn_get_code);
        waitFor("the code", () -> "获取验证码成功".equals(lastToast()));
        return forget;
    }

    @Test
    public void newPasswordWithTheSmsCode() {
        synchronized (server.db) {
            server.db.addUser("13730000001", "abc123");
        }
        ForgetPassActivity forget = openWithCode("13730000001");
        synchronized (server.db) {
            // The code is read from what the server recorded as sent to this phone.
            type(forget, R.id.et_code, server.db.smsCodes.get("13730000001"));
        }
        type(forget, R.id.et_new_pass, "new456");
        type(forget, R.id.et_new_repass, "new456");
        tap(forget, R.id.btn_submit);
        // The success toast comes after the server reset, and the form then closes.
        waitFor("the reset", () -> "成功找回,请登录".equals(lastToast()));
        assertTrue(forget.isFinishing());
        synchronized (server.db) {
            assertEquals("new456", server.db.users.get("13730000001").get("password").getAsString());
        }
    }

    @Test
    public void mistakesKeepTheOldPassword() {
        synchronized (server.db) {
            server.db.addUser("13730000002", "abc123");
        }
        ForgetPassActivity forget = openWithCode("13730000002");
        type(forget, R.id.et_code, "");
        tap(forget, R.id.btn_submit);
        assertEquals("请输入验证码", lastToast());
        // The local checks run before the code is sent to the server, so a mismatch is reported
        // while "000000" is still untested.
        type(forget, R.id.et_code, "000000");
        type(forget, R.id.et_new_pass, "new456");
        type(forget, R.id.et_new_repass, "new457");
        tap(forget, R.id.btn_submit);
        assertEquals("密码不一致，请重新输入确认密码", lastToast());
        type(forget, R.id.et_new_pass, "123456");
        type(forget, R.id.et_new_repass, "123456");
        tap(forget, R.id.btn_submit);
        // The digits-only password is refused with the letters-and-digits rule in a dialog, which
        // must be dismissed before typing again.
        Dialog rule = ShadowDialog.getLatestDialog();
        assertEquals("密码需要由6-18的数字+字母组成", ((TextView) rule.findViewById(R.id.tv_info)).getText().toString());
        rule.findViewById(R.id.btn_ok).performClick();
        synchronized (server.db) {
            String sent = server.db.smsCodes.get("13730000002");
            // This picks a code that surely differs from the one sent: "111111" if the server
            // happened to send "000000".
            type(forget, R.id.et_code, "000000".equals(sent) ? "111111" : "000000");
        }
        type(forget, R.id.et_new_pass, "new456");
        type(forget, R.id.et_new_repass, "new456");
        tap(forget, R.id.btn_submit);
        // A wrong code keeps the form open and leaves the stored password as it was.
        waitFor("the answer", () -> "验证码错误".equals(lastToast()));
        assertFalse(forget.isFinishing());
        synchronized (server.db) {
            assertEquals("abc123", server.db.users.get("13730000002").get("password").getAsString());
        }
    }
}
