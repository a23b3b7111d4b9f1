package com.renbevia.tnpd.profile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the profile tests share: screens started for a result and answering back, the gallery answering a pick
 * with a photo, the latest dialog's buttons, views found by their text, and host calls.
 */
public abstract class ProfileAppTest extends AppTest {

    /** The intent the activity started last (left for next()). */
    protected static Intent started(Activity from) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    /** Waits until the activity has started the given screen (after a request's answer). */
    protected static void waitForStart(Activity from, Class<?> type) {
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        });
    }

    /** The gallery answers the activity's last pick with a new photo (a file the camera roll holds). */
    protected static File pickPhoto(Activity from, int color) throws Exception {
        Intent pick = shadowOf(from).getNextStartedActivity();
        assertNotNull("no gallery opened", pick);
        File file = new File(from.getExternalCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        return file;
    }

    /** Taps "from the album" in the latest (photo) dialog, then the gallery answers with a photo. */
    protected static void choosePhoto(Activity from, int fromId) throws Exception {
        tapDialog(fromId);
        pickPhoto(from, Color.rgb(40, 120, 200));
    }

    /** Lays the window out (lists make their rows on layout). */
    protected static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The shown text views under root whose text is this. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    /** The phone's speech service hears the words and answers the recognizer that listens. */
    protected static void say(String words) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull("nobody listens", recognizer);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        shadowOf(recognizer).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    /** The phone has a speech recognition service. */
    protected static void installVoice() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName service = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** How many files the server holds in this upload folder (oss/OssHttp's object name prefix). */
    protected long uploads(String prefix) {
        synchronized (server.db) {
            return server.db.files.keySet().stream().filter(k -> k.startsWith("sapi.freight.example/oss/" + prefix + "/")).count();
        }
    }

}
