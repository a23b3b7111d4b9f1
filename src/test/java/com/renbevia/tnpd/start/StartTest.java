/*
 * Runs the start screen under simulated time. With a location fix it stores area code, city,
 * district and coordinates, then opens the home screen once and finishes. With the fix cleared it
 * shows a toast and stays.
 */
package com.renbevia.tnpd.start;

import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.StartActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen takes the location fix, fades in, then opens the home screen once. */
public class StartTest extends AppTest {

    @Test
    public void fixAndFadeOpenTheHomeScreen() {
        StartActivity start = start(StartActivity.class);
        // 3.5 seconds of simulated time lets the fix arrive and the fade finish.
        pass(3500);
        LocalParameter p = LocalParameter.getInstance();
        assertEquals("440106", p.getAdCode());
        assertEquals("广州市", p.getCity());
        assertEquals("天河区", p.getDistrict());
        assertEquals(23.13559, p.getLatitude(), 1e-6);
        assertEquals(113.335367, p.getLongitude(), 1e-6);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // A second read finds nothing, so the home screen was started only once.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());
    }

    @Test
    public void noFixShowsTheToastAndStays() {
        // With the fix cleared, the location request has nothing to return.
        clearFix();
        StartActivity start = start(StartActivity.class);
        pass(3500);
        assertEquals("定位失败，请开启定位权限，手动退出重新进入", lastToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
    }
}
