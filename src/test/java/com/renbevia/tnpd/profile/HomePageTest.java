/*
 * Tests the user's own page, reached from the drawer header, against the server the base test
 * class runs. The first test signs in, opens the page and checks its starting level, credit and
 * verification labels. It then edits the nickname in a screen started for a result, uploads a new
 * avatar through the photo dialog and the gallery, and shares the page to WeChat, checking both
 * the screen and the server's user record after each step. The other tests check that an empty or
 * unchanged nickname is refused with a toast, and that sharing does nothing when the page's data
 * never loaded.
 */
package com.renbevia.tnpd.profile;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.HomePageActivity;
import com.renbevia.tnpd.activity.view.ModifyNicknameActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The own page from the drawer header: nickname, avatar, sharing the page. */
public class HomePageTest extends ProfileAppTest {

    @Test
    public void changeNicknameAndAvatarThenShareThePage() throws Exception {
        JsonObject user = signIn("13800001711", "123456");
        MainActivity main = start(MainActivity.class);
        // Waiting for the phone number in the drawer makes sure the signed-in user's data has come
        // before the header is tapped.
        waitFor("the user in the drawer", () -> "13800001711".equals(text(main, R.id.tv_phone)));
        tap(main, R.id.iv_back);
        tap(main, R.id.lay_header);
        HomePageActivity page = next(main, HomePageActivity.class);
        waitFor("the page", () -> "13800001711".equals(text(page, R.id.tv_phone)));
        assertEquals("VIP0", text(page, R.id.tv_vip));
        assertEquals("100", text(page, R.id.tv_credit));
        assertEquals("未认证", text(page, R.id.tv_personal_status));

        tap(page, R.id.iv_editor);
        // started() only peeks, so the intent stays queued for next(); it is kept so answer() can
        // later deliver the edit screen's result as the reply to this same request.
        Intent toEdit = started(page);
        ModifyNicknameActivity edit = next(page, ModifyNicknameActivity.class);
        type(edit, R.id.et_name, "老王物流");
        tap(edit, R.id.btn_commit);
        // The edit screen finishes only after the server accepted the nickname, so the server's
        // user record can be checked right after.
        waitFor("the nickname saved", edit::isFinishing);
        assertEquals("老王物流", user.get("nickname").getAsString());
        // The page shows the new name only once the edit screen's result is handed back to it.
        answer(edit, page, toEdit);
        waitFor("the new nickname", () -> "老王物流".equals(text(page, R.id.tv_name)));

        tap(page, R.id.iv_head);
        choosePhoto(page, R.id.tv_from);
        waitFor("the avatar saved", () -> "头像修改成功".equals(lastToast()));
        assertTrue(user.get("face").getAsString().startsWith("https://sapi.freight.example/oss/face/"));
        assertNotNull(server.db.files.get(user.get("face").getAsString().substring("https://".length())));

        tap(page, R.id.tv_right);
        tapDialog(R.id.iv_weixin);
        ShareAction shared = ShareAction.lastShared();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        // The shared link carries the user's uid, so the card opens this user's page.
        assertEquals("https://sapi.freight.example/h5/share/card?uid=" + user.get("uid").getAsString(), shared.getWeb().toUrl());
    }

    @Test
    public void anEmptyOrUnchangedNicknameIsNotSent() {
        JsonObject user = signIn("13800001712", "123456");
        HomePageActivity page = start(HomePageActivity.class);
        // With no nickname set, the name field shows the phone number, which is why typing that
        // number below counts as unchanged.
        waitFor("the page", () -> "13800001712".equals(text(page, R.id.tv_name)));
        tap(page, R.id.iv_editor);
        ModifyNicknameActivity edit = next(page, ModifyNicknameActivity.class);
        tap(edit, R.id.btn_commit);
        assertEquals("请输入修改的昵称", lastToast());
        type(edit, R.id.et_name, "13800001712");
        tap(edit, R.id.btn_commit);
        assertEquals("修改的昵称不能与原昵称相同", lastToast());
        // Letting time run gives a late request or close the chance to show; the screen must still
        // be open and the server's nickname untouched.
        pass(200);
        assertFalse(edit.isFinishing());
        assertEquals("13800001712", user.get("nickname").getAsString());
    }

    /** Signed out, the page's data is refused and the login screen opens; 分享 then does nothing. */
    @Test
    public void shareDoesNothingWhenThePageDidNotLoad() {
        HomePageActivity page = start(HomePageActivity.class);
        assertEquals("离线", lastToast());
        tap(page, R.id.tv_right);
        assertFalse(page.isFinishing());
    }
}
