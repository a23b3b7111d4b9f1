/*
 * Signs an existing user in by SMS code. The login screen leads to the password step, and its code
 * link opens the code screen, which shows the phone and gets a code sent without further taps. A
 * wrong code is refused and nobody is signed in. The right code signs the user in, records a login
 * on the user and removes the code from the server.
 */
package com.renbevia.tnpd.auth;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.activity.view.LoginCodeActivity;
import com.renbevia.tnpd.activity.view.LoginNextActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in with phone and an SMS code (a wrong code first). */
public class SmsLoginTest extends AuthTest {

    @Test
    public void phoneAndCode() throws Exception {
        String phone = "13900000501";
        server.db.addUser(phone, "pw5001");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_name, phone);
        tap(login, R.id.btn_commit);
        waitFor("password screen", () -> started(login));
        LoginNextActivity next = next(login, LoginNextActivity.class);
        tap(next, R.id.tv_code);
        LoginCodeActivity code = next(next, LoginCodeActivity.class);
        assertTrue(text(code, R.id.tv_phone).endsWith(phone));

        // Nothing is tapped to request the code; the test only waits until the server holds one
        // for this phone.
        waitFor("SMS", () -> server.db.smsCodes.containsKey(phone));
        String sent = sms(phone);
        // Chosen so it never equals the sent code: 111111 if the server sent 000000, otherwise
        // 000000.
        String wrong = sent.equals("000000") ? "111111" : "000000";
        typeCode(code, wrong);
        waitFor("refusal", () -> "验证码错误".equals(lastToast()));
        assertFalse(code.isFinishing());
        assertNull(signedIn());

        typeCode(code, sent);
        waitFor("home screen", code::isFinishing);
        next(code, MainActivity.class);
        assertEquals(phone, signedIn());
        assertTrue(server.db.users.get(phone).has("login"));
        assertFalse("the code is used up", server.db.smsCodes.containsKey(phone));
    }
}
