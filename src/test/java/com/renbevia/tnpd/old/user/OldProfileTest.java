/*
 * Checks the profile reached from the menu's header. The name test checks the header and profile
 * fields, refuses an empty nickname and then saves a new one. The face test picks a gallery photo
 * and checks that the server stores it and both views change their image. The level test checks
 * the level reached after spending 600. The phone test checks a phone change confirmed by codes
 * sent to the old and new numbers.
 */
package com.renbevia.tnpd.old.user;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.NewLevelActivity;
import com.renbevia.tnpd.ui.NewMyPersonInfoActivity;
import com.renbevia.tnpd.ui.UpdatePersonInfoActivity;
import com.renbevia.tnpd.ui.UpdatePersonInfoPhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the menu's header: the name, the face, the level, the phone. */
public class OldProfileTest extends OldUserTest {

    /** The header and the profile show the user; a new name (an empty one refused) shows on both. */
    @Test
    public void profileAndName() {
        JsonObject u = signInOld("13900023001", "abc123");
        synchronized (server.db) {
            // These are set on the server's record before the menu is built, so the header and
            // profile read them. "time" is in seconds and becomes the registration date shown.
            u.addProperty("nickname", "老王");
            u.addProperty("type", "1");
            u.addProperty("time", 1700000000L);
        }
        // Spending 600 gives the "白银会员" level and one order in the send count.
        paidOrder("13900023001", 600, System.currentTimeMillis() - 60000);
        FragmentActivity menu = menu();
        assertEquals("老王", text(menu, R.id.tv_name));
        assertEquals("13900023001", text(menu, R.id.tv_label));
        assertEquals("个人", text(menu, R.id.tv_level));

        tap(menu, R.id.rl_my_people);
        NewMyPersonInfoActivity profile = next(menu, NewMyPersonInfoActivity.class);
        assertEquals("老王", text(profile, R.id.tv_name));
        assertEquals("13900023001", text(profile, R.id.tv_tel));
        assertEquals("白银会员", text(profile, R.id.tv_ji_bie));
        assertEquals("1", text(profile, R.id.tv_send_count));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1700000000000L)), text(profile, R.id.tv_regist_time));

        tap(profile, R.id.rl_my_name);
        // The launch intent is kept so that answer can pass the name screen's result back to the
        // profile.
        Intent nameIntent = started(profile);
        UpdatePersonInfoActivity name = next(profile, UpdatePersonInfoActivity.class);
        tap(name, R.id.btn_save);
        // Checked with no wait, so an empty nickname is refused before any request is made.
        assertEquals("请输入昵称", lastToast());
        type(name, R.id.et_info, "王老板");
        tap(name, R.id.btn_save);
        waitFor("the name saved", name::isFinishing);
        answer(name, profile, nameIntent);
        assertEquals("王老板", text(profile, R.id.tv_name));
        synchronized (server.db) {
            assertEquals("王老板", u.get("nickname").getAsString());
        }
        // Finishing the profile and resuming the menu makes the header load the new name.
        profile.finish();
        resume(menu);
        waitFor("the new name in the header", () -> text(menu, R.id.tv_name).equals("王老板"));
    }

    /** A photo from the gallery becomes the face: the server keeps it, the profile and the header show it. */
    @Test
    public void newFace() throws Exception {
        JsonObject u = signInOld("13900023002", "abc123");
        FragmentActivity menu = menu();
        // The drawables are compared by identity, so any new Drawable object counts as a change.
        android.graphics.drawable.Drawable placeholder = ((ImageView) menu.findViewById(R.id.iv_people)).getDrawable();
        tap(menu, R.id.rl_my_people);
        NewMyPersonInfoActivity profile = next(menu, NewMyPersonInfoActivity.class);
        android.graphics.drawable.Drawable before = ((ImageView) profile.findViewById(R.id.iv_photo)).getDrawable();
        pickPhoto(profile, R.id.iv_photo);
        String face = waitForFace(u);
        synchronized (server.db) {
            // The upload is stored under "v4.app.example/" plus the face key and must not be
            // empty.
            assertTrue(server.db.files.get("v4.app.example/" + face).length > 0);
        }
        waitFor("the new face", () -> ((ImageView) profile.findViewById(R.id.iv_photo)).getDrawable() != before);
        profile.finish();
        resume(menu);
        waitFor("the face in the header", () -> ((ImageView) menu.findViewById(R.id.iv_people)).getDrawable() != placeholder);
    }

    /** The level screen: the level the money spent reached and what the next one needs. */
    @Test
    public void level() {
        signInOld("13900023003", "abc123");
        paidOrder("13900023003", 600, System.currentTimeMillis() - 60000);
        FragmentActivity menu = menu();
        tap(menu, R.id.rl_my_people);
        NewMyPersonInfoActivity profile = next(menu, NewMyPersonInfoActivity.class);
        tap(profile, R.id.rl_my_jb);
        NewLevelActivity level = next(profile, NewLevelActivity.class);
        waitFor("the level", () -> text(level, R.id.tv_jbtext).equals("白银会员"));
        assertEquals("13900023003", text(level, R.id.text_phone));
        // The next level needs 2000, so the message asks for 2000 − 600 = 1400.00 more, and the
        // bar stands at 600.
        assertEquals("2000", text(level, R.id.tv_djzhi));
        assertEquals("在消费1400.00元升级为黄金会员", text(level, R.id.tv_ms));
        assertEquals(600, ((ProgressBar) level.findViewById(R.id.progressBar_jb)).getProgress());
    }

    /** A new phone, with the codes sent to the old and the new phone; a wrong code is refused. */
    @Test
    public void newPhone() {
        JsonObject u = signInOld("13900023004", "abc123");
        UpdatePersonInfoPhoneActivity phone = start(UpdatePersonInfoPhoneActivity.class);
        assertEquals("13900023004", text(phone, R.id.et_jiu_phone));
        tap(phone, R.id.btn_save);
        assertEquals("请先点击获取验证码", lastToast());
        tap(phone, R.id.btn_get_jiu_code);
        // sms returns the code the server sent to that number.
        String oldCode = sms("13900023004");
        type(phone, R.id.et_phone, "13900023005");
        tap(phone, R.id.btn_get_code);
        String newCode = sms("13900023005");
        type(phone, R.id.et_jiu_code, oldCode);
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(phone, R.id.et_code, "000000".equals(newCode) ? "111111" : "000000");
        tap(phone, R.id.btn_save);
        waitFor("the refusal", () -> "新手机号验证码错误".equals(lastToast()));
        type(phone, R.id.et_code, newCode);
        tap(phone, R.id.btn_save);
        waitFor("the new phone", () -> "手机号修改成功，请重新登录".equals(lastToast()));
        synchronized (server.db) {
            assertEquals("13900023005", u.get("phone").getAsString());
            // Users are keyed by phone, so the same record must move to the new key and the old
            // key must be gone.
            assertTrue(server.db.users.get("13900023005") == u);
            assertFalse(server.db.users.containsKey("13900023004"));
        }
        // After the change the app opens the login screen and keeps the new phone locally.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13900023005", com.renbevia.tnpd.util.LocalParameter.getInstance().getPhone());
    }

    /**
     * Polls under the lock until the record has a non-empty "face", then reads it again under the
     * lock.
     */
    private String waitForFace(JsonObject u) {
        waitFor("the face uploaded", () -> {
            synchronized (server.db) {
                return u.has("face") && !u.get("face").getAsString().isEmpty();
            }
        });
        synchronized (server.db) {
            return u.get("face").getAsString();
        }
    }
}
