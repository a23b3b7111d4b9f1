/*
 * Drives the login screen against the server's user table and LocalParameter in three cases. A
 * good phone and password open the main map and store the session. An empty field or a wrong
 * password keeps the screen open and stores nothing. A ucode changed on the server sends an open
 * main map back to login. Each test seeds its user under the server.db lock, then starts the
 * screen, types, taps and polls with waitFor until the answer lands.
 */
package com.renbevia.tnpd.old.main;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with phone and password; a wrong password; a session ended elsewhere (10001). */
public class OldLoginTest extends OldAppTest {

    @Test
    public void phoneAndPasswordOpenTheMainMap() {
        JsonObject user;
        synchronized (server.db) {
            user = server.db.addUser("13710000011", "abc123");
        }
        // The fix is stored before the screen is created, so it is in place for everything the
        // login does; the city code 440106 checked below matches it.
        storeFix();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_name, "13710000011");
        type(login, R.id.et_pass, "abc123");
        tap(login, R.id.btn_login);
        // peekNextStartedActivity leaves the intent queued, so next() can still take it and check
        // its target.
        waitFor("the main map", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, PaidanMainActivity.class);
        assertTrue(login.isFinishing());
        LocalParameter p = LocalParameter.getInstance();
        synchronized (server.db) {
            assertEquals(user.get("uid").getAsString(), p.getUid());
            assertEquals(user.get("ucode").getAsString(), p.getUcode());
            assertEquals("440106", p.getUserCityCode());
            // the push client id the push receiver saved goes to the server as the device code
            assertEquals(p.getString("channelId", ""), user.get("device_code").getAsString());
            // Without this check the equality above would also pass if both channelId and
            // device_code were empty.
            assertFalse(user.get("device_code").getAsString().isEmpty());
        }
        assertEquals("13710000011", p.getPhone());
    }

    @Test
    public void emptyFieldAndWrongPasswordStayOnLogin() {
        synchronized (server.db) {
            server.db.addUser("13710000012", "abc123");
        }
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_name, "");
        tap(login, R.id.btn_login);
        // The empty phone is refused before any request goes out, so the toast is already there
        // without waitFor.
        assertEquals("请输入手机号码", lastToast());
        type(login, R.id.et_name, "13710000012");
        type(login, R.id.et_pass, "abc124");
        tap(login, R.id.btn_login);
        waitFor("the answer", () -> "密码错误".equals(lastToast()));
        // getNextStartedActivity gives null when no screen was opened, and LocalParameter's uid
        // stays the empty string.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", LocalParameter.getInstance().getUid());
        synchronized (server.db) {
            // A refused password leaves the user record without a ucode.
            assertFalse(server.db.users.get("13710000012").has("ucode"));
        }
    }

    @Test
    public void sessionEndedElsewhereGoesBackToLogin() {
        JsonObject user = signInOld("13710000013", "abc123");
        storeFix();
        synchronized (server.db) {
            // the same account logged in on another phone
            user.addProperty("ucode", "another-phone");
        }
        PaidanMainActivity map = start(PaidanMainActivity.class);
        waitFor("log in again", () -> "请重新登陆".equals(lastToast()));
        assertTrue(map.isFinishing());
        // Login is started from the application, not from the map, so the intent is read from the
        // application's shadow and must carry FLAG_ACTIVITY_NEW_TASK, which a start outside an
        // activity needs.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertNotEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
