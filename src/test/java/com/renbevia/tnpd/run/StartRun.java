package com.renbevia.tnpd.run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.activity.view.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the launcher as a phone would, under Robolectric with the server stand-in and
 * the location stand-in's fix, follows the app from screen to screen until it settles, and writes a screenshot of
 * each screen it reaches to target/start/. Run with -Dstart.class=... to start another screen (e.g. the older
 * generation's com.renbevia.tnpd.ui.SplashActivity) and -Dstart.phone=... to start signed in as that user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun extends AppTest {

    @Test
    public void run() throws Exception {
        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) {
            signIn(phone, "123456");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(
                System.getProperty("start.class", StartActivity.class.getName()));
        File dir = new File("target/start");
        dir.mkdirs();
        Activity current = Robolectric.buildActivity(first, new Intent()).setup().get();
        for (int n = 1; n <= 10 && current != null; n++) {
            // Let the screen settle: its requests answer, its animations and timers run.
            for (int i = 0; i < 100 && shadowOf(current).peekNextStartedActivity() == null; i++) {
                pass(100);
                waitFor("idle", () -> true);
            }
            File png = new File(dir, String.format("%02d-%s.png", n, current.getClass().getSimpleName()));
            screenshot(current, png);
            System.out.println("start: " + current.getClass().getName() + " -> " + png);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    /** Draws the activity's window (native graphics) into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
