/*
 * Checks the menu's web pages and hotline, then feedback, the login password, the trade password
 * and logging out. Each settings test signs in a fresh user and reaches the settings through the
 * settings helper, which opens a new menu each time. Server-side effects are checked on the user's
 * record or on the last row of a table, read while holding server.db's monitor.
 */
package com.renbevia.tnpd.old.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AdviceAddActivity;
import com.renbevia.tnpd.ui.AgreeActivity;
import com.renbevia.tnpd.ui.DealForgetPassActivity;
import com.renbevia.tnpd.ui.HelpCenterActivity;
import com.renbevia.tnpd.ui.JiangLiActivity;
import com.renbevia.tnpd.ui.JoinActivity;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.ShareActivity;
import com.renbevia.tnpd.ui.SystemSetActivity;
import com.renbevia.tnpd.ui.UpdatePassActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, the discover page, feedback, the login password, the trade password, logging out. */
public class OldSettingsTest extends OldUserTest {

    /** The help centre's page and hotline, the discover page the profile names. */
    @Test
    public void helpAndDiscover() {
        signInOld("13900023501", "abc123");
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_help_center);
        HelpCenterActivity help = next(menu, HelpCenterActivity.class);
        // Only the address the WebView was asked to load is checked here; menuPages checks what
        // those pages contain.
        assertEquals("http://www.help.example/apphelp/help_center_paidan.html",
                shadowOf((WebView) help.findViewById(R.id.wv)).getLastLoadedUrl());
        tap(help, R.id.btn_right);
        // ACTION_DIAL only opens the dialer with the number filled in, without placing the call.
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        tap(menu, R.id.rl_faxian);
        JoinActivity discover = next(menu, JoinActivity.class);
        assertEquals("http://www.app.example/apphelp/join.html",
                shadowOf((WebView) discover.findViewById(R.id.web_join)).getLastLoadedUrl());
    }

    /** The pages of the help centre, the discover (join) page, the reward rules and the agreement, fetched. */
    @Test
    public void menuPages() throws Exception {
        signInOld("13900023506", "abc123");
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_help_center);
        // Each page must contain a known heading, which shows the loaded address serves the
        // intended content.
        assertTrue(page(loaded(next(menu, HelpCenterActivity.class), R.id.wv)).contains("派单帮助"));
        tap(menu, R.id.rl_faxian);
        assertTrue(page(loaded(next(menu, JoinActivity.class), R.id.web_join)).contains("欢迎加盟"));
        tap(menu, R.id.rl_share_friend);
        ShareActivity share = next(menu, ShareActivity.class);
        // The label is matched as shown, including its trailing " >".
        tapText(share, "奖励规则 >");
        assertTrue(page(loaded(next(share, JiangLiActivity.class), R.id.wv_jiangli)).contains("分享邀请好友的奖励规则"));
        tap(menu, R.id.rl_set);
        SystemSetActivity settings = next(menu, SystemSetActivity.class);
        tap(settings, R.id.rl_set_sevice);
        assertTrue(page(loaded(next(settings, AgreeActivity.class), R.id.wv)).contains("本协议是您与平台"));
    }

    /** The address the screen's WebView was asked to load last. */
    private static String loaded(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    /** Feedback from the settings (an empty one refused). */
    @Test
    public void feedback() {
        JsonObject u = signInOld("13900023502", "abc123");
        SystemSetActivity settings = settings();
        tap(settings, R.id.rl_advice_suggest);
        AdviceAddActivity advice = next(settings, AdviceAddActivity.class);
        tap(advice, R.id.btn_save);
        // Checked with no wait, so empty feedback is refused before any request goes out.
        assertEquals("请输入反馈意见", lastToast());
        type(advice, R.id.et_advice, "希望增加夜间配送");
        tap(advice, R.id.btn_save);
        waitFor("the feedback sent", advice::isFinishing);
        assertEquals("反馈成功", lastToast());
        synchronized (server.db) {
            // The newest row must carry this user's uid and the text typed.
            JsonObject last = server.db.table("old_advice").get(server.db.table("old_advice").size() - 1);
            assertEquals(u.get("uid").getAsString(), last.get("uid").getAsString());
            assertEquals("希望增加夜间配送", last.get("content").getAsString());
        }
    }

    /** A new login password; an old password that doesn't match is refused. */
    @Test
    public void changePassword() {
        JsonObject u = signInOld("13900023503", "abc123");
        SystemSetActivity settings = settings();
        tap(settings, R.id.rl_set_change_pass);
        UpdatePassActivity change = next(settings, UpdatePassActivity.class);
        // The old password is wrong, and the refusal arrives after a wait while the screen stays
        // open.
        type(change, R.id.et_old_pass, "abc999");
        type(change, R.id.et_new_pass, "new456");
        type(change, R.id.et_re_pass, "new456");
        tap(change, R.id.btn_save);
        waitFor("the refusal", () -> "原密码错误".equals(lastToast()));
        assertFalse(change.isFinishing());
        // Only the old password is retyped; the new password fields keep their earlier values.
        type(change, R.id.et_old_pass, "abc123");
        tap(change, R.id.btn_save);
        waitFor("the new password", change::isFinishing);
        assertEquals("修改成功", lastToast());
        synchronized (server.db) {
            assertEquals("new456", u.get("password").getAsString());
        }
    }

    /** A new trade password with the code sent to the account's phone; a wrong code is refused. */
    @Test
    public void resetTradePassword() {
        JsonObject u = signInOld("13900023504", "abc123");
        SystemSetActivity settings = settings();
        tap(settings, R.id.rl_set_jiaoyi_pass);
        DealForgetPassActivity reset = next(settings, DealForgetPassActivity.class);
        type(reset, R.id.et_phone, "13900023504");
        tap(reset, R.id.btn_get_code);
        String code = sms("13900023504");
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(reset, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        type(reset, R.id.et_new_pass, "pay789");
        type(reset, R.id.et_new_repass, "pay789");
        tap(reset, R.id.btn_submit);
        waitFor("the refusal", () -> "验证码错误".equals(lastToast()));
        type(reset, R.id.et_code, code);
        tap(reset, R.id.btn_submit);
        waitFor("the trade password set", reset::isFinishing);
        assertEquals("交易密码设置成功", lastToast());
        synchronized (server.db) {
            assertEquals("pay789", u.get("payPassword").getAsString());
        }
    }

    /** Logging out ends the session on the server and leads to the login screen. */
    @Test
    public void logOut() {
        JsonObject u = signInOld("13900023505", "abc123");
        SystemSetActivity settings = settings();
        tap(settings, R.id.btn_log_out);
        // Logging out first asks for confirmation in a dialog, and nothing happens until OK is
        // tapped.
        assertEquals("确认注销登录？", ((TextView) dialog().findViewById(R.id.tv_info)).getText().toString());
        tapDialog(R.id.btn_ok);
        waitFor("the session ended", settings::isFinishing);
        synchronized (server.db) {
            // The session's "ucode" is removed from the server's record.
            assertFalse(u.has("ucode"));
        }
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only the FLAG_ACTIVITY_NEW_TASK bit of the login intent's flags is checked.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The settings, from the menu. */
    private static SystemSetActivity settings() {
        // A new menu is opened on each call, so each test starts the settings from the same state.
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_set);
        return next(menu, SystemSetActivity.class);
    }
}
