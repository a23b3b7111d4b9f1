package com.renbevia.tnpd.old.carpool;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AddresMapListActivity;
import com.renbevia.tnpd.ui.CityActivity;
import com.renbevia.tnpd.ui.MapPhoneActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Before;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the carpool and line tests: an older-generation user signed in and located at the test fix, as
 * ui/SplashActivity leaves the app before the main map starts these screens; helpers to tap rows and dialogs and to
 * hand a finished screen's result back to the screen that started it.
 */
public abstract class CarpoolTest extends AppTest {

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

    /** A signed-in user with this balance (yuan) on the server. */
    protected JsonObject user(String phone, double balance) {
        JsonObject u = signInOld(phone, "pw" + phone.substring(7));
        synchronized (server.db) {
            u.addProperty("balance", balance);
        }
        return u;
    }

    /** Taps a view as a finger would: the nearest clickable view holding it takes the tap. */
    protected static void tapView(View v) {
        relayout(v.getRootView());
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        pass(0);
    }

    /** Taps a row of the list in the popup last shown (the sort menus). */
    protected static void tapPopupRow(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) fail("no popup");
        tapRow((AdapterView<?>) popup.getContentView().findViewById(R.id.lv_kuaidi), position);
    }

    /**
     * Picks an address on the address screens a form opens (MapPhoneActivity, then its map list): the POI found for
     * the keyword in the city chosen on the city list (its row, e.g. "上海城区"), with this phone.
     */
    protected static void pickAddress(Activity form, String city, String keyword, String phone) {
        MapPhoneActivity map = next(form, MapPhoneActivity.class);
        AddresMapListActivity list = next(map, AddresMapListActivity.class);
        settle();
        tap(list, R.id.btn_city);
        CityActivity cities = next(list, CityActivity.class);
        waitForView(cities, "北京城区");
        type(cities, R.id.et_search, city.substring(0, 2));
        tapView(waitForView(cities, city));
        back(list, cities);
        type(list, R.id.etMLCityPoi, keyword);
        AdapterView<?> pois = (AdapterView<?>) list.findViewById(R.id.lvPoiList);
        waitFor("POIs", () -> pois.getAdapter() != null && pois.getAdapter().getCount() > 0);
        tapRow(pois, 0);
        back(map, list);
        settle();
        type(map, R.id.da_phone_text, phone);
        tapText(map, "确定");
        back(form, map);
    }

    private static View waitForView(Activity a, String label) {
        View[] found = new View[1];
        waitFor("\"" + label + "\"", () -> {
            View root = a.getWindow().getDecorView();
            relayout(root);
            found[0] = find(root, label);
            return found[0] != null;
        });
        return found[0];
    }

    /** Lays the window out again, as the next frame would (lists and grids then hold their rows' views). */
    protected static void relayout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /** The text of a view of a list's row, as its adapter draws it. */
    protected static String row(ListView rows, int position, int id) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }
}
