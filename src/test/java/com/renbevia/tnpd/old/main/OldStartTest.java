/*
 * Follows the splash from the network fix into LocalParameter and on to the next screen. With no
 * uid it opens login; with a signed-in user it opens the main map; without a fix it shows a toast
 * and stays.
 */
package com.renbevia.tnpd.old.main;

import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.SplashActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older start takes a network fix into LocalParameter, then opens the login screen or the main map. */
public class OldStartTest extends OldAppTest {

    @Test
    public void fixThenLoginWithoutUid() {
        SplashActivity splash = start(SplashActivity.class);
        // A second lets the splash take the fix and open the next screen.
        pass(1000);
        LocalParameter p = LocalParameter.getInstance();
        assertEquals("440106", p.getAdCode());
        assertEquals(23.13559, p.getLatitude(), 1e-6);
        assertEquals(113.335367, p.getLongititude(), 1e-6);
        assertEquals("天河城 天河路天河路208号", p.getAddress());
        assertEquals("广州市", p.getCity());
        assertEquals("天河区", p.getArea());
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInOpensTheMainMap() {
        signInOld("13710000002", "abc123");
        SplashActivity splash = start(SplashActivity.class);
        pass(1000);
        assertEquals(PaidanMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noFixShowsTheToastAndStays() {
        // With the fix cleared, three seconds pass; the splash must show the failure toast and
        // neither finish nor open anything.
        clearFix();
        SplashActivity splash = start(SplashActivity.class);
        pass(3000);
        assertEquals("获取定位失败，请退出重试！", lastToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
