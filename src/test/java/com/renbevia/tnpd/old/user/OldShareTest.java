/*
 * Tests the share task, sharing and invitations by driving the app's screens against the test
 * server and then reading that server's data. Each server read or write is done inside
 * synchronized (server.db). The test user's row is a live JsonObject in that data, so a value set
 * on it before a screen opens is what the screen loads. One test counts gold and share rows after
 * two shares. The other checks the invitation page's address and its fetched body, the
 * invited-friends list and the rules page.
 */
package com.renbevia.tnpd.old.user;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.http.ContentUrl;
import com.renbevia.tnpd.ui.JiangLiActivity;
import com.renbevia.tnpd.ui.RenWuActivity;
import com.renbevia.tnpd.ui.ShareActivity;
import com.renbevia.tnpd.ui.YaoqingActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share task, sharing, the invitation page, invited friends and the reward rules. */
public class OldShareTest extends OldUserTest {

    /** The day's first share earns the task's gold, a second one nothing; the task centre shows it done. */
    @Test
    public void shareTaskEarnsGold() {
        JsonObject u = signInOld("13900023401", "abc123");
        synchronized (server.db) {
            // Starting from 5 rather than 0 shows that the reward is added to the gold already
            // held: 5 + 20 = 25 below.
            u.addProperty("gold", 5);
        }
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_ren_wu);
        RenWuActivity task = next(menu, RenWuActivity.class);
        // While iv_wancheng is hidden the task is not yet done, and tv_jinbi then reads 0.
        waitFor("the task", () -> task.findViewById(R.id.iv_wancheng).getVisibility() == View.GONE);
        assertEquals("0", text(task, R.id.tv_jinbi));

        tap(menu, R.id.rl_share_friend);
        ShareActivity share = next(menu, ShareActivity.class);
        tap(share, R.id.v_share_wx);
        // Only the first share of the day gives the reward; the second share below gets the
        // "already done" toast instead.
        waitFor("the task done", () -> "分享任务完成，获得20金币".equals(lastToast()));
        tap(share, R.id.v_share_qq);
        waitFor("the second share", () -> "今日分享任务已完成".equals(lastToast()));
        synchronized (server.db) {
            assertEquals(25, u.get("gold").getAsInt());
            // The share table is shared by every user on the server, so other users' rows are
            // subtracted; both shares are stored even though only one was paid.
            assertEquals(2, server.db.table("old_shares").size() - sharesOfOthers(u));
        }

        // A freshly started screen loads the task state again; tv_jinbi now shows the 20 gold the
        // task earned.
        RenWuActivity again = start(RenWuActivity.class);
        waitFor("the task done", () -> again.findViewById(R.id.iv_wancheng).getVisibility() == View.VISIBLE);
        assertEquals("20", text(again, R.id.tv_jinbi));
    }

    /** The invitation page names the user; the friends who registered with the user as inviter; the rules. */
    @Test
    public void invitationAndFriends() throws Exception {
        JsonObject u = signInOld("13900023402", "abc123");
        synchronized (server.db) {
            // The friend is written straight into the server data with this user's uid as inviter,
            // and a time in seconds.
            JsonObject friend = server.db.addUser("13900023403", "abc123");
            friend.addProperty("inviter", u.get("uid").getAsString());
            friend.addProperty("time", 1700049600L);
        }
        ShareActivity share = start(ShareActivity.class);
        String page = shadowOf((WebView) share.findViewById(R.id.web_join)).getLastLoadedUrl();
        // The page address carries the user's uid and ucode as token.
        assertEquals("https://v4.courier-app.example/api/user/ercode?uid=" + u.get("uid").getAsString() + "&token="
                + u.get("ucode").getAsString() + "&client_type=2&device_type=1&width=130", page);
        // Fetching the page from the test server shows that its body holds the registration link
        // ending in the user's phone.
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(page).build()).execute();
        assertTrue(r.body().string().contains("http://v4.logistics-app.example/home/user/register/inviter/13900023402"));

        tap(share, R.id.btn_right);
        YaoqingActivity friends = next(share, YaoqingActivity.class);
        waitFor("the invited friend", () -> rows(friends, R.id.lv_list_view).size() == 1);
        // The row's time is the stored seconds times 1000, formatted in the local zone with the
        // same pattern, so the expected text holds in any zone.
        assertEquals("13900023403|" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700049600000L)),
                rows(friends, R.id.lv_list_view).get(0));

        tapText(share, "奖励规则 >");
        JiangLiActivity rules = next(share, JiangLiActivity.class);
        assertEquals(ContentUrl.reward, shadowOf((WebView) rules.findViewById(R.id.wv_jiangli)).getLastLoadedUrl());
    }

    /**
     * Counts the share rows whose uid differs from the user's; 0 when only this user has shared.
     */
    private int sharesOfOthers(JsonObject u) {
        int n = 0;
        for (JsonObject s : server.db.table("old_shares")) {
            if (!s.get("uid").getAsString().equals(u.get("uid").getAsString())) n++;
        }
        return n;
    }
}
