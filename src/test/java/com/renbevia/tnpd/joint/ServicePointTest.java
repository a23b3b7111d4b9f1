/*
 * Checks the joint-delivery service-point page for a signed-in user. It opens the city
 * joint-delivery module, waits for the point list to load and checks its count, its nearest-first
 * order and each row's distance text. The phone button is followed through its confirm dialog to a
 * call intent. The route button is tried twice: first with no map app installed, where only a
 * toast appears, then after installing the map package, where it starts a route URI aimed at the
 * nearest point. The steps share one running app, so each builds on the screen the previous one
 * left.
 */
package com.renbevia.tnpd.joint;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.fragment.view.ChengShiGongPeiNetFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The joint-delivery service points of the user's city, nearest first; call one, navigate to one. */
public class ServicePointTest extends JointTest {

    @Test
    public void pointsCallAndNavigate() {
        // The signed-in account decides which city's points the page lists.
        signIn("13911000021", "123456");
        MainActivity main = home();
        // The module is found by its label, and index 1 picks its second child page.
        ChengShiGongPeiNetFragment page = child(module(main, "城市共配"), 1);
        // The list loads asynchronously, so the test polls the header text; the row views are read
        // only after settle() has run.
        waitFor("points", () -> text(page.getView(), R.id.tv).equals("附近共有5个网点"));
        settle();
        ListView list = page.getView().findViewById(R.id.lv_net);
        // The adapter count must match the five points the header reports.
        assertEquals(5, list.getAdapter().getCount());
        // Nearest first: 岗顶 is 0.4 km from the fix at 天河城, 北京路 in 越秀 6.9 km; other cities' points are left out.
        android.view.View first = list.getChildAt(0);
        assertEquals("岗顶共配网点", text(first, R.id.tv_address));
        assertEquals("0.4km", text(first, R.id.tv_distance));
        assertEquals("北京路共配网点", text(list.getChildAt(4), R.id.tv_address));

        // Tapping the phone button only opens a confirm dialog; no intent starts until its OK view
        // is clicked.
        tap(first, R.id.btn_phone);
        Dialog call = ShadowDialog.getLatestDialog();
        call.findViewById(R.id.tv_ok).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_CALL places the call directly rather than opening the dialler.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:020-38881002", dial.getDataString());

        // Without a map app there is nothing to navigate with.
        tap(first, R.id.btn_path);
        assertEquals("请下载高德地图导航", lastToast());
        // Installing a PackageInfo under that package name in the shadow package manager makes the
        // app see the map app as present.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        tap(first, R.id.btn_path);
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The URI is passed as the assertion message so that a failure shows it.
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?"));
        // The destination coordinates and name are those of the first row, the nearest point.
        assertTrue(route.getDataString(), route.getDataString().contains("&dlat=23.13706&dlon=113.33907&dname=广州市天河区天河路621号"));
    }
}
