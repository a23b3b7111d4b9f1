/*
 * Walks the trade password screen through its checks in order. These are an empty entry, two
 * entries that differ, and a digits-only password. After each one no password is stored. A valid
 * pair then closes the screen and is stored, and a fresh screen's forgot link opens the reset
 * form.
 */
package com.renbevia.tnpd.old.island;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.DealForgetPassActivity;
import com.renbevia.tnpd.ui.UserPayPwdActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Setting the trade password: the entries must match and mix letters and digits; forgotten → the reset form. */
public class TradePasswordTest extends IslandTest {

    @Test
    public void setTheTradePassword() {
        JsonObject u = user("13924001001", 0);
        UserPayPwdActivity pwd = start(UserPayPwdActivity.class);
        tap(pwd, R.id.btn_submit);
        assertEquals("请输入密码", lastToast());
        type(pwd, R.id.et_new_pass, "pay2024x");
        type(pwd, R.id.et_new_repass, "pay2024y");
        tap(pwd, R.id.btn_submit);
        assertEquals("密码不一致，请重新输入确认密码", lastToast());
        // A mismatch clears only the confirming field.
        assertEquals("", text(pwd, R.id.et_new_repass));
        type(pwd, R.id.et_new_pass, "123456");
        type(pwd, R.id.et_new_repass, "123456");
        tap(pwd, R.id.btn_submit);
        // "123456" passes the match check but fails the letters-and-digits rule, shown in a
        // dialog.
        assertEquals("密码需要由6-18的数字+字母组成", dialogText());
        tapDialog(R.id.btn_ok);
        synchronized (server.db) {
            assertFalse(u.has("payPassword"));
        }

        type(pwd, R.id.et_new_pass, "pay2024x");
        type(pwd, R.id.et_new_repass, "pay2024x");
        tap(pwd, R.id.btn_submit);
        // The screen finishes only after the server confirms the new password.
        waitFor("the answer", pwd::isFinishing);
        assertEquals("交易密码设置成功", lastToast());
        synchronized (server.db) {
            assertEquals("pay2024x", u.get("payPassword").getAsString());
        }

        // A new instance is started because the first one has already finished.
        UserPayPwdActivity again = start(UserPayPwdActivity.class);
        tap(again, R.id.tv_forget_pass);
        DealForgetPassActivity reset = next(again, DealForgetPassActivity.class);
        assertTrue(reset.findViewById(R.id.et_new_pass).isShown());
    }
}
