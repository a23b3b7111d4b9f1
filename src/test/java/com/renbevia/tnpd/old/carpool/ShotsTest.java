package com.renbevia.tnpd.old.carpool;

import android.view.View;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.CityActivity;

import org.junit.Test;

public class ShotsTest extends CarpoolTest {
    @Test
    public void shots() throws Exception {
        user("13920000001", 1000);
        CityActivity cities = start(CityActivity.class);
        waitFor("x", () -> { relayout(cities.getWindow().getDecorView()); return find(cities.getWindow().getDecorView(), "北京城区") != null; });
        type(cities, R.id.et_search, "上海");
        pass(0);
        relayout(cities.getWindow().getDecorView());
        View v = find(cities.getWindow().getDecorView(), "上海城区");
        System.out.println("FOUND " + v);
        View p = v;
        while (p != null) { System.out.println("  " + p + " clickable=" + p.isClickable() + " attached=" + p.isAttachedToWindow()); p = p.getParent() instanceof View ? (View) p.getParent() : null; }
        tapView(v);
        System.out.println("FINISHING " + cities.isFinishing());
    }
}
