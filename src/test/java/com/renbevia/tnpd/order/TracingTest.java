package com.renbevia.tnpd.order;

import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.TracingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Tracking the driver of an order on the map: the pickup, the drops, where the driver is now. */
@Config(shadows = MapMarkers.class, instrumentedPackages = "com.amap.api.maps")
public class TracingTest extends OrderAppTest {

    @Before
    public void clearMarkers() {
        MapMarkers.POSITIONS.clear();
    }

    /** An errand order on its way: "路径跟踪" puts the pickup, the drop and the driver on the map; "刷新" moves him. */
    @Test
    public void errandDriver() throws Exception {
        signIn("13900130701", "123456");
        JsonObject o = order("13900130701", 10001, 1000101, 12.0);
        String oid = o.get("oid").getAsString();
        host("/driver/take?oid=" + oid);
        host("/driver/pickup?oid=" + oid);
        OrderActivity orders = openOrders();
        tab(orders, 3);
        tap(rows(orders, 1).get(0), R.id.tv_tab1);
        TracingActivity tracing = next(orders, TracingActivity.class);
        assertEquals("路径跟踪", text(tracing, R.id.tv_title));
        waitFor("the driver on the map", () -> MapMarkers.POSITIONS.size() == 3);
        assertEquals(new LatLng(FROM_LAT, FROM_LNG), MapMarkers.POSITIONS.get(0));
        assertEquals(new LatLng(23.1188, 113.3253), MapMarkers.POSITIONS.get(1));
        // picked up: the driver is at the pickup
        assertEquals(new LatLng(FROM_LAT, FROM_LNG), MapMarkers.POSITIONS.get(2));

        host("/driver/position?oid=" + oid + "&lat=23.1251&lng=113.3302");
        tap(tracing, R.id.tv_right);
        waitFor("the driver moved", () -> MapMarkers.POSITIONS.size() == 3
                && MapMarkers.POSITIONS.get(2).equals(new LatLng(23.1251, 113.3302)));
    }

    /** A joint-delivery order to be picked up: its "路径跟踪" asks the joint service; the courier where he took it. */
    @Test
    public void jointCourier() throws Exception {
        signIn("13900130702", "123456");
        JsonObject o = jointOrder("13900130702", 25.0);
        host("/driver/take?oid=" + o.get("oid").getAsString());
        OrderActivity orders = openOrders();
        OrderDetailTest.switchModule(orders, 2);
        tab(orders, 2);
        tap(rows(orders, 1).get(0), R.id.tv_tab0);
        TracingActivity tracing = next(orders, TracingActivity.class);
        waitFor("the courier on the map", () -> MapMarkers.POSITIONS.size() == 3);
        assertEquals(new LatLng(23.13821, 113.33012), MapMarkers.POSITIONS.get(2));
    }
}
