/*
 * Drives social sign-in from the login screen. The account the sign-in returns is set in system
 * properties before the tap and cleared after each test. The client apps are made present by
 * installing bare packages in the shadow package manager. A first WeChat sign-in with an unknown
 * union id goes through binding a phone and an SMS code, after which the server's user holds the
 * union id, nickname and avatar. A second sign-in with the same id goes straight to the home
 * screen with a new token.
 */
package com.renbevia.tnpd.auth;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.activity.view.LoginCodeActivity;
import com.renbevia.tnpd.activity.view.LoginUnionIdActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with WeChat or QQ; the first time binds a phone with an SMS code. */
public class SocialLoginTest extends AuthTest {

    @After
    public void signOutOfSocial() {
        // Cleared after each test so a later test in the same JVM does not get this account from
        // the sign-in.
        System.clearProperty("umeng.auth.unionid");
        System.clearProperty("umeng.auth.name");
        System.clearProperty("umeng.auth.iconurl");
    }

    /**
     * Registers a package with only its name set, so the app's check for that package finds it
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatBindsPhoneThenSignsIn() throws Exception {
        String phone = "13900000701";
        install("com.tencent.mm");
        System.setProperty("umeng.auth.unionid", "wx-union-701");
        System.setProperty("umeng.auth.name", "小明");
        System.setProperty("umeng.auth.iconurl", "http://img.freight.example/701.png");

        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.iv_weixin);
        waitFor("bind screen", () -> started(login));
        LoginUnionIdActivity bind = next(login, LoginUnionIdActivity.class);
        tap(bind, R.id.btn_commit);
        assertEquals("请输入电话号码", lastToast());
        // With no phone typed, the bind screen shows a prompt and starts nothing.
        assertFalse(started(bind));
        type(bind, R.id.et_phone, phone);
        tap(bind, R.id.btn_commit);
        // Taken at once with no wait: a typed phone makes the bind screen open the code screen
        // straight away.
        LoginCodeActivity code = next(bind, LoginCodeActivity.class);
        typeSms(code, phone);
        waitFor("home screen", () -> started(code));
        next(code, MainActivity.class);
        JsonObject u = server.db.users.get(phone);
        assertEquals("wx-union-701", u.get("wx").getAsString());
        assertEquals("小明", u.get("nickname").getAsString());
        assertEquals("http://img.freight.example/701.png", u.get("face").getAsString());
        assertEquals(phone, signedIn());

        // The next time, the bound WeChat account signs straight in.
        String first = com.renbevia.tnpd.util.LocalParameter.getInstance().getToken();
        LoginActivity again = start(LoginActivity.class);
        tap(again, R.id.iv_weixin);
        // This time the login screen finishes by itself once the server knows the union id,
        // skipping binding and the code.
        waitFor("home screen", again::isFinishing);
        next(again, MainActivity.class);
        assertEquals(phone, signedIn());
        // The second sign-in gets a token different from the one saved after the first.
        assertNotEquals(first, com.renbevia.tnpd.util.LocalParameter.getInstance().getToken());
    }

    /** QQ not installed, then the QQ sign-in cancelled: the user stays on the login screen. */
    @Test
    public void qqMissingOrCancelled() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.iv_qq);
        assertEquals("\u60a8\u8fd8\u672a\u5b89\u88c5QQ", lastToast());
        install("com.tencent.mobileqq");
        tap(login, R.id.iv_qq);
        // With the package installed, the sign-in is attempted; it ends in a toast and the login
        // screen starts nothing.
        waitFor("cancelled", () -> "\u53d6\u6d88\u4e86".equals(lastToast()));
        assertFalse(started(login));
    }
}
