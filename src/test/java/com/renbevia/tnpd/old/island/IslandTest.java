package com.renbevia.tnpd.old.island;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the older screens that the older start doesn't reach: an older-generation user signed in and
 * located at the test fix (as ui/SplashActivity leaves the app), and helpers to tap rows, dialogs and photo pickers
 * as a user would and to make the host calls a courier's app or the back office would.
 */
public abstract class IslandTest extends AppTest {

    @Before
    public void locate() {
        LocalParameter p = LocalParameter.getInstance();
        p.setAdCode(System.getProperty("amap.location.adcode"));
        String[] fix = System.getProperty("amap.location").split(",");
        p.setLatitude(Double.parseDouble(fix[0]));
        p.setLongititude(Double.parseDouble(fix[1]));
        p.setAddress(System.getProperty("amap.location.poi") + " " + System.getProperty("amap.location.road")
                + System.getProperty("amap.location.street"));
        p.setProvince(System.getProperty("amap.location.province"));
        p.setCity(System.getProperty("amap.location.city"));
        p.setArea(System.getProperty("amap.location.district"));
    }

    /** A signed-in older user with this balance (yuan) on the server. */
    protected JsonObject user(String phone, double balance) {
        JsonObject u = signInOld(phone, "pw" + phone.substring(7));
        synchronized (server.db) {
            u.addProperty("balance", balance);
        }
        return u;
    }

    protected static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.tv_info)).getText().toString();
    }

    /** The text of the message dialog on top, or "" when none shows. */
    protected static String shownDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        View info = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_info);
        return info == null ? "" : ((TextView) info).getText().toString();
    }

    /** Taps a view as a finger would: the nearest clickable view holding it takes the tap. */
    protected static void tapView(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        pass(0);
    }

    /** The row of a list as its adapter draws it. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    /**
     * The waiting screen is done with once the order is taken: over its next polls (every third second of the wall
     * clock) no other main screen starts, and it is finishing.
     */
    protected static void assertWaitingDone(Activity waiting) {
        long later = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < later) {
            pass(1000);
            settle();
        }
        assertNull(shadowOf(waiting).getNextStartedActivity());
        assertTrue(waiting.isFinishing());
    }

    /** Taps the row of the selection list in the dialog on top (dialog_selected_list) that shows this text. */
    protected static void pickInDialog(String label) {
        AdapterView<?> list = (AdapterView<?>) dialog().findViewById(R.id.lv_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (find(row, label) != null || label.equals(String.valueOf(text(row)))) {
                list.performItemClick(row, i, i);
                pass(0);
                return;
            }
        }
        fail("no \"" + label + "\" in the list");
    }

    private static CharSequence text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CharSequence t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Picks a photo for an image slot as a user would: taps it, chooses "相册" on its menu, and the gallery app
     * answers with a photo whose path its provider gives. Returns the photo's file.
     */
    protected static File pickPhoto(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        from.onContextItemSelected(new RoboMenuItem(2));
        Intent pick = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(from.getExternalCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery.island");
        Uri uri = Uri.parse("content://gallery.island/photos/" + System.nanoTime()).buildUpon()
                .appendQueryParameter("path", file.getAbsolutePath()).build();
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The screens name each saved copy by the clock's millisecond.
        Thread.sleep(2);
        pass(0);
        return file;
    }

    /** The gallery app's provider: a picked photo's URI answers its file path in the DATA column. */
    public static final class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
