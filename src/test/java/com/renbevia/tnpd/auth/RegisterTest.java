/*
 * Registers a phone the server does not know. The login screen sends the phone to the code screen,
 * and a correct SMS code leads on to the register screen. A password is required there before the
 * account is created and the user reaches the home screen signed in.
 */
package com.renbevia.tnpd.auth;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.activity.view.LoginCodeActivity;
import com.renbevia.tnpd.activity.view.RegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Registering an unknown phone with its SMS code and a password, then signed in. */
public class RegisterTest extends AuthTest {

    @Test
    public void newPhone() throws Exception {
        String phone = "13900000601";
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_name, phone);
        tap(login, R.id.btn_commit);
        waitFor("code screen", () -> started(login));
        LoginCodeActivity code = next(login, LoginCodeActivity.class);
        typeSms(code, phone);
        waitFor("register screen", () -> started(code));
        RegisterActivity register = next(code, RegisterActivity.class);

        // Submitting with no password only shows a prompt and must not create the user on the
        // server.
        tap(register, R.id.btn_commit);
        assertEquals("请输入密码", lastToast());
        assertFalse(server.db.users.containsKey(phone));

        type(register, R.id.et_password, "pw6001");
        tap(register, R.id.btn_commit);
        // The register screen finishes once the account exists; the home screen it started is then
        // taken from it.
        waitFor("home screen", register::isFinishing);
        next(register, MainActivity.class);
        assertEquals("pw6001", server.db.users.get(phone).get("password").getAsString());
        assertEquals(phone, signedIn());
    }
}
