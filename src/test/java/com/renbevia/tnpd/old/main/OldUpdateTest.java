/*
 * Checks the app update prompt, reached on opening the main map or from the settings entry.
 * release publishes a version and its APK bytes to the host over OkHttp, and the @After hook
 * publishes 1.0 again so the next test sees no update. prompt and find pick the update dialog out
 * of the shown dialogs by its tv_info view. The tests then follow the prompt's button to a started
 * installer with the downloaded file, or to a download-failed toast.
 */
package com.renbevia.tnpd.old.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.SystemSetActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Updating the app from the main map (on start) or from the settings. */
public class OldUpdateTest extends OldAppTest {

    /** Host call: the app store publishes a build of the older app (no APK: its download answers 404). */
    private static void release(String version, byte[] apk) throws Exception {
        // The APK bytes are the request body; an empty array publishes a version with no APK.
        Request request = new Request.Builder().url("http://stub.freight.example/old/release?version=" + version)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), apk)).build();
        // try-with-resources closes the response; any status but 200 fails the test at once.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    @After
    public void backToTheInstalledVersion() throws Exception {
        // Runs even after a failed test, so no later test sees a pending update.
        release("1.0", new byte[0]);
    }

    /** The update prompt among the shown dialogs, once it shows. */
    private static Dialog prompt() {
        waitFor("the update prompt", () -> find() != null);
        return find();
    }

    private static Dialog find() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and then closed stay in getShownDialogs, so only one still
            // showing and holding tv_info counts.
            if (d.isShowing() && d.findViewById(R.id.tv_info) != null) return d;
        }
        return null;
    }

    @Test
    public void newerVersionOnTheMapDownloadsAndInstalls() throws Exception {
        byte[] apk = "APK 1.1".getBytes(StandardCharsets.UTF_8);
        release("1.1", apk);
        signInOld("13760000001", "abc123");
        storeFix();
        PaidanMainActivity map = start(PaidanMainActivity.class);
        Dialog prompt = prompt();
        assertEquals("当前版本（1.0），请点击下载新版本(1.1)喔!",
                ((TextView) prompt.findViewById(R.id.tv_info)).getText().toString());
        prompt.findViewById(R.id.btn_ok).performClick();
        // The button downloads first, and only then starts the installer, so the test polls for
        // the started intent.
        waitFor("the installer", () -> shadowOf(map).peekNextStartedActivity() != null);
        Intent install = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named "update_" plus the version plus ".apk", in the app's external
        // downloads directory, holding exactly the published bytes.
        File file = new File(map.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_1.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void settingsSayLatestThenAFailedDownload() throws Exception {
        SystemSetActivity settings = start(SystemSetActivity.class);
        tap(settings, R.id.rl_set_update_app);
        // With 1.0 published the settings answer with the latest-version toast, not the prompt.
        waitFor("the answer", () -> "当前为最新版本(1.0)".equals(lastToast()));

        // 1.2 comes with no APK, so the prompt shows but its download fails.
        release("1.2", new byte[0]);
        tap(settings, R.id.rl_set_update_app);
        Dialog prompt = prompt();
        prompt.findViewById(R.id.btn_ok).performClick();
        waitFor("the failure", () -> "下载失败，请检查网络后重试".equals(lastToast()));
    }
}
