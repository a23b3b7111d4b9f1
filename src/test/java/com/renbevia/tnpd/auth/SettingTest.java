/*
 * Checks the cache size label on the settings screen, its clear action and logging out, with a
 * user signed in and a login phone stored. Files are written into both the external and the
 * internal cache directories before the screen starts, so the label and the deletion can be
 * checked against known sizes.
 */
package com.renbevia.tnpd.auth;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.activity.view.SettingActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Settings clear the cache and log out to the login screen. */
public class SettingTest extends AuthTest {

    @Test
    public void clearCacheAndLogOut() throws Exception {
        String phone = "13900005301";
        signIn(phone, "pw5301");
        LocalParameter.getInstance().putLoginPhone(phone).commit();
        File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "image.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // the app's own files in the internal cache are not what the setting clears, nor counted
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "http"))) {
            out.write(new byte[1024]);
        }

        SettingActivity setting = start(SettingActivity.class);
        // The 2048 bytes in the external cache show as 2KB; the 1024 bytes in the internal cache
        // add nothing to it.
        assertEquals("2KB", text(setting, R.id.tv_cache_size));
        tap(setting, R.id.tv_cache_size);
        assertEquals("清除缓存成功", lastToast());
        assertEquals("0B", text(setting, R.id.tv_cache_size));
        // Clearing deletes the file itself, not just the label's figure.
        assertFalse(cached.exists());

        tap(setting, R.id.btn_out);
        LoginActivity login = next(setting, LoginActivity.class);
        // After logging out, the login screen starts with an empty phone field, and the stored
        // login phone is reset to the empty string.
        assertEquals("", text(login, R.id.et_name));
        assertEquals("", LocalParameter.getInstance().getLoginPhone());
    }
}
