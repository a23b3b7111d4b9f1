package com.renbevia.tnpd.errand;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.StartActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the errand tests: the home screen reached from the start screen, the module fragments it hosts, and the
 * route rows filled through the address picker as a user fills them (search, pick, phone, confirm).
 */
public abstract class ErrandTest extends AppTest {

    /** Hangzhou, Wulin: the POI search stand-in knows this city, so drop addresses can be searched. */
    protected static void setHangzhouFix() {
        System.setProperty("amap.location", "30.275633,120.164773");
        System.setProperty("amap.location.province", "浙江省");
        System.setProperty("amap.location.city", "杭州市");
        System.setProperty("amap.location.district", "拱墅区");
        System.setProperty("amap.location.adcode", "330105");
        System.setProperty("amap.location.poi", "西湖文化广场");
        System.setProperty("amap.location.road", "中山北路");
        System.setProperty("amap.location.street", "中山北路552号");
        System.setProperty("amap.location.address", "浙江省杭州市拱墅区中山北路552号");
    }

    /** The start screen takes the fix and opens the home screen, which loads the modules. */
    protected MainActivity openHome() {
        StartActivity start = start(StartActivity.class);
        pass(3500);
        MainActivity main = next(start, MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> tabs.getTabCount() > 0);
        return main;
    }

    /** Selects the module's tab and returns its fragment once shown. */
    protected Fragment module(MainActivity main, int position, int moduleId) {
        TabLayout tabs = main.findViewById(R.id.tab_module);
        tabs.getTabAt(position).select();
        String tag = "module_" + position + "_" + moduleId;
        waitFor("module " + moduleId, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The child service fragment of a module (tag = the child's name), after tapping its child tab. */
    protected Fragment child(Fragment module, int position, String name) {
        TabLayout tabs = module.getView().findViewById(R.id.tabLayoutChild);
        tabs.getTabAt(position).select();
        waitFor(name, () -> module.getChildFragmentManager().findFragmentByTag(name) != null
                && module.getChildFragmentManager().findFragmentByTag(name).getView() != null);
        return module.getChildFragmentManager().findFragmentByTag(name);
    }

    /** Taps route row i of the module view and returns the picker it opens. */
    protected AddressSelectActivity tapRow(Activity host, View root, int row) {
        ListView rows = root.findViewById(R.id.lv_address);
        rows.getChildAt(row).findViewById(R.id.lay_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        assertNotNull("the picker opens", started);
        assertEquals(AddressSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        return start(AddressSelectActivity.class, started.intent);
    }

    /**
     * In the picker: searches the keyword, picks the first hit, types the phone and confirms; the result goes back
     * to the screen that opened the picker.
     */
    protected void pick(Activity host, AddressSelectActivity picker, String keyword, String phone) {
        type(picker, R.id.et_search, keyword);
        pass(900);
        ListView hits = picker.findViewById(R.id.lv_search);
        waitFor("search hits for " + keyword, () -> hits.getAdapter().getCount() > 0);
        hits.performItemClick(null, 0, 0);
        type(picker, R.id.et_phone, phone);
        tap(picker, R.id.btn_commit);
        ShadowActivity sp = shadowOf(picker);
        assertEquals(10, sp.getResultCode());
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, sp.getResultCode(), sp.getResultIntent());
        pass(100);
    }

    /** The latest order of the user in the server's list. */
    protected JsonObject lastOrder(String phone) {
        synchronized (server.db) {
            JsonObject last = null;
            for (JsonObject o : server.db.orders) {
                if (o.get("phone").getAsString().equals(phone)) last = o;
            }
            return last;
        }
    }

    protected void setBalance(JsonObject user, double yuan) {
        synchronized (server.db) {
            user.addProperty("balance", yuan);
        }
    }

    /** The latest started activity of that class (the screens the host started for a result come first). */
    protected static Intent started(Activity host, Class<?> type) {
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(host).peekNextStartedActivity()) != null
                    && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                shadowOf(host).getNextStartedActivity();
            }
            return i != null;
        });
        return shadowOf(host).getNextStartedActivity();
    }

    /** The started activity (for a result) of the host, started for real. */
    protected <T extends Activity> T startedForResult(Activity host, Class<T> type) {
        ShadowActivity.IntentForResult i = shadowOf(host).peekNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " starts", i);
        assertEquals(type.getName(), i.intent.getComponent().getClassName());
        return start(type, i.intent);
    }

    /** Hands the finished screen's result back to the host that started it. */
    protected void giveBack(Activity host, Activity finished) {
        ShadowActivity.IntentForResult i = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(i.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        pass(100);
    }

    /** Taps the tag cell of that name once the tags have loaded. */
    protected void tapTag(Activity a, int grid, String name) {
        GridView g = a.findViewById(grid);
        waitFor("tags", () -> {
            pass(20);
            return g.getAdapter().getCount() > 0 && g.getChildCount() > 0;
        });
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = g.getChildAt(i).findViewById(R.id.tv_name);
            if (t.getText().toString().equals(name)) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /** The showing dialog of that class, or null. */
    protected static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }
}
