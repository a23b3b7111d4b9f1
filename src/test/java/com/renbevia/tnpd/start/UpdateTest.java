/*
 * Offers an update by raising the server's build number, and places or removes the APK file the
 * download fetches. The offer() helper signs in, starts the home screen, waits for the update
 * dialog and presses its commit button. Each test then waits for the installer intent or for the
 * failure dialog. Both tests set the build back to 1 in finally.
 */
package com.renbevia.tnpd.start;

import android.app.Dialog;
import android.content.Intent;

import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.view.dialog.UpdateDialog;
import com.renbevia.tnpd.view.dialog.UpdateFailDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer build named by the server is offered, downloaded and handed to the installer; or fails. */
public class UpdateTest extends AppTest {

    /**
     * Used as the key into server.db.files, the map the download is served from.
     */
    private static final String APK = "sapi.freight.example/app/tnpd.apk";

    private void release(byte[] apk) {
        synchronized (server.db) {
            // Build 2 makes the server name a newer build than the one that is reset to 1
            // afterwards.
            server.db.seed.getAsJsonObject("app").addProperty("build", 2);
            // A null apk removes the file, so the download has nothing to fetch.
            if (apk == null) server.db.files.remove(APK); else server.db.files.put(APK, apk);
        }
    }

    private Dialog offer(String phone) {
        signIn(phone, "123456");
        start(MainActivity.class);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The commit button starts the download.
        offer.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        return offer;
    }

    @Test
    public void newerBuildIsDownloadedAndInstalled() {
        release("apk".getBytes(StandardCharsets.UTF_8));
        try {
            offer("13800000031");
            // The installer is started through the application, so its shadow is watched rather
            // than an activity's.
            waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // A VIEW intent typed as an APK archive is what opens the installer.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Put back in finally so an assertion failure still leaves build 1 on the server's
            // seed.
            server.db.seed.getAsJsonObject("app").addProperty("build", 1);
        }
    }

    @Test
    public void missingFileShowsTheFailureDialog() {
        release(null);
        try {
            offer("13800000032");
            waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateFailDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.db.seed.getAsJsonObject("app").addProperty("build", 1);
        }
    }
}
