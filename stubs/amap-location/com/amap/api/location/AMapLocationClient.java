/*
 * Stand-in for AMap location SDK's AMapLocationClient (the SDK needs a device, location permission
 * and the maker's servers). The "device" is the host: the fix is read from Java system properties
 * each time one is delivered.
 *
 * Settings (system properties, UTF-8 strings):
 *   amap.location           "lat,lng" in degrees, e.g. "30.2741,120.1551". Absent or unreadable:
 *                           every fix fails with error code 12 (no permission / no fix), as a phone
 *                           without a fix would.
 *   amap.location.province  e.g. "浙江省"
 *   amap.location.city      e.g. "杭州市"
 *   amap.location.district  e.g. "西湖区"
 *   amap.location.adcode    e.g. "330106"
 *   amap.location.poi       POI name, e.g. "西湖文化广场"
 *   amap.location.road      e.g. "中山北路"
 *   amap.location.street    e.g. "延安路"
 *   amap.location.address   full address; absent means "no address yet" (empty string)
 * Absent address parts are empty strings.
 *
 * Fixes arrive on the main thread: one per startLocation() when the option asks for a single fix,
 * else one every 2 s until onDestroy(). LocationManagerProxy (the old API) uses the same settings.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Error code of a failed fix: no location permission / no fix. */
    static final int ERROR_NO_FIX = 12;

    /** Interval between fixes when the option does not ask for a single one. */
    private static final long DEFAULT_INTERVAL_MS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Runnable pending;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Starts delivering fixes to the listener (the first one is posted at once).
     */
    public void startLocation() {
        stop();
        final boolean once = option.isOnceLocation();
        pending = new Runnable() {
            @Override
            public void run() {
                if (once) {
                    pending = null;
                } else {
                    mainHandler.postDelayed(this, DEFAULT_INTERVAL_MS);
                }
                if (listener != null) {
                    listener.onLocationChanged(readFix());
                }
            }
        };
        mainHandler.post(pending);
    }

    /** Stops delivery and drops the listener. */
    public void onDestroy() {
        stop();
        listener = null;
    }

    private void stop() {
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
            pending = null;
        }
    }

    /**
     * Builds a fix from the system properties described above: error code 0 with the set
     * position and address parts, or error code 12 when amap.location is absent or unreadable.
     */
    static AMapLocation readFix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        String latLng = System.getProperty("amap.location");
        double[] point = parseLatLng(latLng);
        if (point == null) {
            location.setErrorCode(ERROR_NO_FIX);
            return location;
        }
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setErrorCode(0);
        location.setAddressParts(
                setting("amap.location.province"),
                setting("amap.location.city"),
                setting("amap.location.district"),
                setting("amap.location.adcode"),
                setting("amap.location.poi"),
                setting("amap.location.road"),
                setting("amap.location.street"),
                setting("amap.location.address"));
        return location;
    }

    private static double[] parseLatLng(String latLng) {
        if (latLng == null) {
            return null;
        }
        String[] parts = latLng.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String setting(String name) {
        return System.getProperty(name, "");
    }
}
