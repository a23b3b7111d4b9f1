package com.renbevia.tnpd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric with the server stand-in running, a location fix from the location
 * stand-in's setting, and helpers to wait for the app's requests and to type and tap as a user would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /** The fix the location stand-in delivers (Guangzhou, Tianhe). */
    public static void setFix() {
        System.setProperty("amap.location", "23.13559,113.335367");
        System.setProperty("amap.location.province", "广东省");
        System.setProperty("amap.location.city", "广州市");
        System.setProperty("amap.location.district", "天河区");
        System.setProperty("amap.location.adcode", "440106");
        System.setProperty("amap.location.poi", "天河城");
        System.setProperty("amap.location.road", "天河路");
        System.setProperty("amap.location.street", "天河路208号");
        System.setProperty("amap.location.address", "广东省广州市天河区天河路208号");
    }

    public static void clearFix() {
        System.clearProperty("amap.location");
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        setFix();
        // What the app and its libraries keep for the life of their process: each test is a new process.
        ActionHelp.callService = null;
        ActionHelp.jointCallService = null;
        clearStatic(com.renbevia.tnpd.activity.view.OrderQiangDanActivity.class, "pushOrderHandler");
        clearStatic(android.support.v4.content.FileProvider.class, "sCache");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.CALL_PHONE);
    }

    /** The screens this test started. */
    private static final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    /**
     * Ends the screens the test started, as the end of the app's process would: a screen's own threads (the
     * older waiting screen's countdown polls for three minutes) stop with it instead of running into later tests.
     */
    @After
    public void endScreens() {
        for (ActivityController<?> c : started) {
            if (c.get().isDestroyed()) continue;
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                c.destroy();
            }
        }
        started.clear();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        if (java.util.Map.class.isAssignableFrom(f.getType())) {
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } else {
            f.set(null, null);
        }
    }

    /** A user the server holds, signed in on this phone (token stored as the login screens store it). */
    protected JsonObject signIn(String phone, String password) {
        JsonObject user;
        JsonObject token;
        synchronized (server.db) {
            user = server.db.addUser(phone, password);
            token = server.db.issueToken(phone);
        }
        LocalParameter.getInstance().putToken(token.get("access_token").getAsString())
                .putRefreshToken(token.get("refresh_token").getAsString())
                .putPhone(phone).commit();
        return user;
    }

    /**
     * An older-generation user the server holds, signed in on this phone as ui/LoginActivity leaves it: the
     * "config" preferences hold uid, ucode (the older token), usercitycode, phone and pass.
     */
    protected JsonObject signInOld(String phone, String password) {
        JsonObject user;
        synchronized (server.db) {
            user = server.db.addUser(phone, password);
            if (!user.has("ucode")) user.addProperty("ucode", java.util.UUID.randomUUID().toString());
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("config", android.content.Context.MODE_PRIVATE).edit()
                .putString("uid", user.get("uid").getAsString())
                .putString("ucode", user.get("ucode").getAsString())
                .putString("usercitycode", "440106")
                .putString("phone", phone)
                .putString("pass", password)
                .commit();
        return user;
    }

    /** The user scrolls to the end of the list and lets go. */
    public static void scrollToEnd(ListView list) {
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("idle", () -> true);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                // What the app does next with the same answer (its other requests, its screen) settles too.
                quiet(5000);
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Runs the main looper until the app is quiet: no request of the app being answered by the server, none
     * answered for a while, and nothing left to run on the main looper.
     */
    public static void settle() {
        if (!quiet(15000)) fail("the app did not settle");
    }

    private static boolean quiet(long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = -1;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            long answered = StubServer.answered();
            boolean busy = StubServer.inFlight() > 0 || !shadowOf(android.os.Looper.getMainLooper()).isIdle();
            quiet = !busy && answered == last ? quiet + 1 : 0;
            if (quiet >= 5) {
                return true;
            }
            last = answered;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Lets time pass on the main looper (delays, animations, timers). */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        Intent i = intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent;
        if (i.getComponent() == null) {
            i.setClass(RuntimeEnvironment.getApplication(), type);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        started.add(c);
        settle();
        return c.get();
    }

    /** The activity the given one started last (and clears it), started for real. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + (i == null ? "nothing" : i.getComponent()));
        }
        return start(type, i);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) fail("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id under root (a row, a dialog's window, a page). */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown view under root whose text is exactly this, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the dialog on top of the activity, or the activity, shows this text. */
    public static boolean shows(Activity a, String text) {
        return findOn(a, text) != null;
    }

    /** Taps what shows this text under root (the row or button holding it), once it shows. */
    public static void tapText(View root, String text) {
        waitFor("\"" + text + "\"", () -> find(root, text) != null);
        click(find(root, text), root);
    }

    /** Taps what shows this text in the dialog on top of the activity, or in the activity, once it shows. */
    public static void tapText(Activity a, String text) {
        waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), () -> shows(a, text));
        click(findOn(a, text), null);
    }

    private static View findOn(Activity a, String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        return v != null ? v : find(a.getWindow().getDecorView(), text);
    }

    /** Clicks the view, or the nearest parent (up to root) that takes clicks. */
    private static void click(View v, View root) {
        while (!v.isClickable() && v.getParent() instanceof View && v != root) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, still showing. */
    public static android.app.Dialog dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) fail("no dialog showing");
        return d;
    }

    /** Taps a view of the dialog shown last, and lets the app settle. */
    public static void tapDialog(int id) {
        View v = dialog().findViewById(id);
        if (v == null) fail("no such view in the dialog");
        v.performClick();
        settle();
    }

    /** Taps a row of a list or grid (position counts the list's header rows), and lets the app settle. */
    public static void tapRow(android.widget.AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Hands the finished child's result back to the parent that started it with this intent. */
    public static void answer(Activity child, Activity parent, Intent startedWith) {
        if (!child.isFinishing()) fail(child.getClass().getSimpleName() + " did not finish (toast: " + lastToast() + ")");
        shadowOf(parent).receiveResult(startedWith, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        pass(0);
    }

    /** Hands the finished child's result back to the parent that started it (for a result) with its intent. */
    public static void back(Activity parent, Activity child) {
        answer(child, parent, child.getIntent());
    }

    /**
     * A host call at http://stub.freight.example (what stands outside the app: a driver's or courier's app, the back
     * office), POSTed as a run makes it by hand; answers "status body".
     */
    public static String hostCall(String pathAndQuery) throws Exception {
        Request request = new Request.Builder().url("http://stub.freight.example" + pathAndQuery)
                .post(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    /** The page at this address fetched as a WebView loads it (without its #fragment): it must answer 200; its HTML. */
    public static String page(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url.replaceFirst("#.*", "")).openConnection();
        if (c.getResponseCode() != 200) fail(url + ": " + c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Taps each picture of the banner under root; the pages they open from host, fetched. */
    public static String bannerPages(Activity host, View root) throws Exception {
        settle();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                ((android.view.ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.getChildAt(i).performClick();
            pages.append(page(shadowOf(host).getNextStartedActivity().getStringExtra("url")));
        }
        return pages.toString();
    }

    /** A host call that must succeed (200); answers its body. */
    public static String host(String pathAndQuery) throws Exception {
        String answer = hostCall(pathAndQuery);
        if (!answer.startsWith("200 ")) fail(pathAndQuery + ": " + answer);
        return answer.substring(4);
    }
}
