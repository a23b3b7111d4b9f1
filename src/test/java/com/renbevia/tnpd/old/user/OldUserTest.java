package com.renbevia.tnpd.old.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.fragment.NewUserCenterFragment;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the older user screens share: the older main map's slide menu (fragment/NewUserCenterFragment, in
 * PaidanMainActivity a fragment of the menu frame), screens answering their starter, the gallery answering a pick,
 * list rows as the user reads them, the latest dialog, and the older orders the server holds (as the older order
 * screens leave them).
 */
public abstract class OldUserTest extends AppTest {

    /** The slide menu of the older main map, with the user's profile loaded into its header. */
    protected static FragmentActivity menu() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewUserCenterFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        waitFor("the menu's profile", () -> !text(host, com.renbevia.tnpd.R.id.tv_label).isEmpty());
        return host;
    }

    /** Comes back to the menu (its header reloads the profile, which decides where "my couriers" leads). */
    protected static void backToMenu(FragmentActivity menu) {
        ((TextView) menu.findViewById(com.renbevia.tnpd.R.id.tv_label)).setText("");
        resume(menu);
        waitFor("the menu's profile", () -> !text(menu, com.renbevia.tnpd.R.id.tv_label).isEmpty());
    }

    /** The intent the activity started last (left for next()). */
    protected static Intent started(Activity from) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    /** Brings a screen back to the front, as closing the one above it does (its onResume runs again). */
    protected static void resume(Activity a) {
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnResume(a);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Chooses "相册" in the photo menu of the view, and the gallery answers with a new photo (a file the camera
     * roll holds).
     */
    protected static File pickPhoto(Activity from, int viewId) throws Exception {
        View v = from.findViewById(viewId);
        v.performClick();
        from.onContextItemSelected(new RoboMenuItem(2));
        Intent pick = shadowOf(from).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        File file = new File(from.getExternalCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");
        Uri uri = Uri.parse("content://gallery.test/photos/" + System.nanoTime()).buildUpon()
                .appendQueryParameter("path", file.getAbsolutePath()).build();
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        // The screens name each saved photo by the clock's millisecond.
        pass(5);
        return file;
    }

    /** The gallery app's own provider: it answers a picked photo's URI with its file path in the DATA column. */
    public static final class GalleryProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                             String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The rows of a list as the user reads them (after the window is laid out, as a frame draws it): the texts of
     * each row's views, joined by "|".
     */
    protected static List<String> rows(Activity a, int listId) {
        layout(a);
        android.widget.ListView list = a.findViewById(listId);
        int first = list.getHeaderViewsCount();
        int last = list.getCount() - list.getFooterViewsCount();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position < first || position >= last) continue;
            StringBuilder sb = new StringBuilder();
            collect(list.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    /** Lays the window out as a frame would (lists make their rows then). */
    protected static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The view with this id in the shown row at this position (0: the row itself). */
    protected static View rowView(Activity a, int listId, int position, int viewId) {
        layout(a);
        android.widget.ListView list = a.findViewById(listId);
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return viewId == 0 ? row : row.findViewById(viewId);
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            if (((TextView) v).getText().length() == 0) return;
            if (sb.length() > 0) sb.append('|');
            sb.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Whether a dialog with a message (tv_info) is showing. */
    protected static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(com.renbevia.tnpd.R.id.tv_info) != null;
    }

    /** Picks the entry at this position of the list in the dialog shown last (dialog_selected_list). */
    protected static void dialogPick(int position) {
        android.widget.ListView list = dialog().findViewById(com.renbevia.tnpd.R.id.lv_list_view);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The last SMS code the server sent to the phone (as the phone's inbox shows it). */
    protected String sms(String phone) {
        waitFor("an SMS to " + phone, () -> {
            synchronized (server.db) {
                return server.db.smsCodes.containsKey(phone);
            }
        });
        synchronized (server.db) {
            return server.db.smsCodes.get(phone);
        }
    }

    /** A paid older city order of the user, as the older order screens leave it (Db.orders, old true). */
    protected void paidOrder(String phone, double money, long time) {
        synchronized (server.db) {
            JsonObject o = new JsonObject();
            String oid = server.db.newOid();
            o.addProperty("oid", oid);
            o.addProperty("id", oid);
            o.addProperty("num", "TN" + oid);
            o.addProperty("old", true);
            o.addProperty("uid", server.db.users.get(phone).get("uid").getAsString());
            o.addProperty("phone", phone);
            o.addProperty("moduleId", "");
            o.addProperty("createTime", time);
            o.addProperty("time", time / 1000);
            o.addProperty("status", 4);
            o.addProperty("paid", true);
            o.addProperty("allmoney", money);
            server.db.orders.add(o);
        }
    }

}
