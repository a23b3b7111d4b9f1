/*
 * Tests sharing the app's invitation from the drawer and the list of invitation records. It opens
 * the share screen, taps the WeChat icon until the invite link carrying the user's uid has come,
 * and checks that the share was reported to the server and acknowledged with a toast. Two host
 * calls then record two invited friends, one of whom is added as a user, and the record screen
 * must list both with their names and statuses.
 */
package com.renbevia.tnpd.profile;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.InviteInfoActivity;
import com.renbevia.tnpd.activity.view.ShareActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing the app's invitation from the drawer, and the records of those who answered it. */
public class ShareTest extends ProfileAppTest {

    @Test
    public void shareTheInvitationAndSeeWhoAnswered() throws Exception {
        JsonObject user = signIn("13800001761", "123456");
        // The expected link is built from the uid the server gave this user.
        String link = "https://sapi.freight.example/h5/share/invite?inviter=" + user.get("uid").getAsString();
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.iv_back);
        tap(main, R.id.share);
        ShareActivity share = next(main, ShareActivity.class);
        // The icons do nothing until the invitation link has come.
        waitFor("shared to WeChat", () -> {
            // Each round taps again, since a tap before the link arrives shares nothing.
            tap(share, R.id.iv_weixin);
            return ShareAction.lastShared() != null && link.equals(ShareAction.lastShared().getWeb().toUrl());
        });
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared().getPlatform());
        waitFor("the share reported", () -> server.db.table("shares").stream()
                .anyMatch(s -> s.get("phone").getAsString().equals("13800001761")));
        assertEquals("分享成功了", lastToast());

        // Two friends open the link; one of them then registers.
        host("/invite?inviter=" + user.get("uid").getAsString() + "&phone=13900002222&name=%E5%B0%8F%E6%98%8E");
        host("/invite?inviter=" + user.get("uid").getAsString() + "&phone=13800001762&name=%E5%B0%8F%E7%BA%A2");
        // Adding the second invitee as a user is what makes that record show as registered.
        server.db.addUser("13800001762", "654321");
        tap(share, R.id.tv_right);
        InviteInfoActivity invites = next(share, InviteInfoActivity.class);
        ListView rows = invites.findViewById(R.id.lv_invite);
        waitFor("the records", () -> rows.getAdapter().getCount() == 2);
        // The rows read below exist only after layout, which is why it waits until the adapter
        // holds both records.
        layout(invites);
        // The registered friend's row comes first, the one still invited second.
        assertEquals("小红", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("已注册", text(rows.getChildAt(0), R.id.tv_status));
        assertEquals("小明", text(rows.getChildAt(1), R.id.tv_name));
        assertEquals("邀请中", text(rows.getChildAt(1), R.id.tv_status));
        // The unregistered friend's phone number is shown somewhere on the record screen.
        assertTrue(shows(invites, "13900002222"));
    }

}
