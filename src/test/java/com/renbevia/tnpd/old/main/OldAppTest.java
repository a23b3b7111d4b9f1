package com.renbevia.tnpd.old.main;

import android.content.Context;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Base of the older generation's tests: the fix as ui/SplashActivity stores it, and the main map once loaded.
 */
public abstract class OldAppTest extends AppTest {

    /** The fix of the location stand-in, stored as SplashActivity stores it. */
    protected static void storeFix() {
        LocalParameter p = LocalParameter.getInstance();
        p.setAdCode("440106");
        p.setLatitude(23.13559);
        p.setLongititude(113.335367);
        p.setAddress("天河城 天河路天河路208号");
        p.setProvince("广东省");
        p.setCity("广州市");
        p.setArea("天河区");
    }

    /** The main map once its service tabs and pricing have loaded and its first fix has arrived. */
    protected static PaidanMainActivity openMap() {
        PaidanMainActivity map = start(PaidanMainActivity.class);
        waitFor("pricing", () -> map.citypricedata != null);
        pass(1000);
        return map;
    }
}
