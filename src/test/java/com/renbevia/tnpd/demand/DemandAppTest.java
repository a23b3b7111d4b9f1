package com.renbevia.tnpd.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.StartActivity;
import com.renbevia.tnpd.fragment.base.BaseFragment;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the demand tests: the app reached from its start screen in Hangzhou (where the map search
 * stand-in has places), the module pages of the home screen, and what a user does on the form screens: tapping
 * tags, picking on the time wheels, choosing addresses, coming back from a screen with its result.
 */
public abstract class DemandAppTest extends AppTest {

    @Before
    public void hangzhou() {
        System.setProperty("amap.location", "30.275633,120.164773");
        System.setProperty("amap.location.province", "浙江省");
        System.setProperty("amap.location.city", "杭州市");
        System.setProperty("amap.location.district", "拱墅区");
        System.setProperty("amap.location.adcode", "330105");
        System.setProperty("amap.location.poi", "武林广场");
        System.setProperty("amap.location.road", "环城北路");
        System.setProperty("amap.location.street", "环城北路1号");
        System.setProperty("amap.location.address", "浙江省杭州市拱墅区环城北路1号");
    }

    /** The home screen, reached from the start screen with this user signed in, once its modules are shown. */
    protected MainActivity home(String phone) {
        signIn(phone, "123456");
        StartActivity start = start(StartActivity.class);
        pass(3500);
        MainActivity main = next(start, MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> tabs.getTabCount() > 0);
        return main;
    }

    /** Taps the module's tab and then its service's tab; returns the service's page. */
    protected Fragment service(MainActivity main, String module, String service) {
        TabLayout tabs = main.findViewById(R.id.tab_module);
        selectTab(tabs, module);
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment moduleFragment = visible(main.getSupportFragmentManager());
        TabLayout children = moduleFragment.getView().findViewById(R.id.tabLayoutChild);
        selectTab(children, service);
        Fragment page = visible(moduleFragment.getChildFragmentManager());
        waitFor("the page's requests", () -> true);
        return page;
    }

    /** The publish form inside a page (MoreViewFragment) or inside CollectActivity. */
    protected static BaseFragment form(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f.getClass().getPackage().getName().endsWith("childview")) return (BaseFragment) f;
            BaseFragment inner = f.isAdded() ? form(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static void selectTab(TabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            View custom = tab.getCustomView();
            CharSequence text = custom != null ? ((TextView) custom.findViewById(R.id.tv)).getText() : tab.getText();
            if (name.contentEquals(text)) {
                tab.select();
                pass(0);
                return;
            }
        }
        fail("no tab " + name);
    }

    private static Fragment visible(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) return f;
        }
        fail("no page shown");
        return null;
    }

    /** The screen the host (or a fragment of it) started for a result last, started for real. */
    protected static <T extends Activity> T opened(Activity host, Class<T> type) {
        ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        if (r == null || !r.intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + (r == null ? "nothing" : r.intent.getComponent()));
        }
        shadowOf(host).getNextStartedActivity();
        return start(type, r.intent);
    }

    /** Taps the tag of this name in a tag grid (tags arrive with the screen's request). */
    protected static void tag(Activity a, int grid, String name) {
        GridView g = a.findViewById(grid);
        waitFor("tags in " + a.getResources().getResourceEntryName(grid), () -> g.getAdapter().getCount() > 0);
        ListAdapter adapter = g.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, g);
            TextView tv = v.findViewById(R.id.tv_name);
            if (name.contentEquals(tv.getText())) {
                tv.performClick();
                return;
            }
        }
        fail("no tag " + name);
    }

    /** Taps row {@code position} of a list view. */
    protected static void row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        list.performItemClick(v, position, list.getAdapter().getItemId(position));
    }

    /** Taps the view of this id inside row {@code position} of a list (rows whose children handle taps). */
    protected static void rowChild(AdapterView<?> list, int position, int id) {
        View v = list.getAdapter().getView(position, null, list);
        View child = v.findViewById(id);
        assertNotNull(child);
        child.performClick();
        pass(0);
    }

    /** The view of this id outside the page's list rows (rows hold views of the same ids). */
    protected static View own(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof android.view.ViewGroup && !(root instanceof AdapterView)) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = own(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the wheel on the item {@code steps} below (negative: above) the one in the middle, and lets it settle. */
    protected static void wheel(WheelView w, int steps) {
        float item = 16 * w.getResources().getDisplayMetrics().density * 2.2f;
        float y = w.getPaddingTop() + (w.getHeight() - w.getPaddingTop() - w.getPaddingBottom()) / 2f + steps * item;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w.getWidth() / 2f, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w.getWidth() / 2f, y, 0);
        w.dispatchTouchEvent(down);
        w.dispatchTouchEvent(up);
        for (int i = 0; i < 10; i++) {
            pass(50);
            w.computeScroll();
        }
    }

    /**
     * Picks a receiver on the address screen the form opened for row {@code row}: searches the map for the place,
     * taps the first hit, types the phone and confirms; the address goes back to the form.
     */
    protected static void address(Activity host, String place, String phone) {
        AddressSelectActivity a = opened(host, AddressSelectActivity.class);
        type(a, R.id.et_search, place);
        pass(1000);
        ListView hits = a.findViewById(R.id.lv_search);
        waitFor("places found", () -> hits.getAdapter().getCount() > 0);
        row(hits, 0);
        pass(500);
        type(a, R.id.et_phone, phone);
        tap(a, R.id.btn_commit);
        back(host, a);
    }

    /** A day as the server writes it, e.g. 03月05日. */
    protected static String day(java.util.Calendar c) {
        return new java.text.SimpleDateFormat("MM月dd日", java.util.Locale.CHINA).format(c.getTime());
    }

    /** The orders of this user in this module that the server holds. */
    protected List<JsonObject> orders(String phone, int moduleId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server.db) {
            for (JsonObject o : server.db.orders) {
                if (o.get("phone").getAsString().equals(phone) && o.get("moduleId").getAsInt() == moduleId) out.add(o);
            }
        }
        return out;
    }

    /** The intent of the screen the host started last, once it has started one, or fails. */
    protected static Intent started(Activity host, Class<?> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent i = shadowOf(host).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + (i == null ? "nothing" : i.getComponent()));
        }
        return i;
    }
}
