/*
 * Stand-in for the old AMap location SDK's LocationManagerProxy (the SDK needs a device and the
 * maker's servers). Fixes come from the same system properties as AMapLocationClient (see there)
 * and arrive on the main thread. A network ("lbs") fix asks the maker's servers, so the first fix
 * of a request arrives FIX_LATENCY_MS after the request (main-looper time), not at once.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    /** Time a network fix takes to arrive. */
    static final long FIX_LATENCY_MS = 1000;

    private static LocationManagerProxy instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<>();
    private boolean gpsEnable = true;

    private LocationManagerProxy() {
    }

    /** The shared proxy; a new one after destroy(). */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    /** false = network positioning only. The stand-in's fix comes from a setting either way. */
    public void setGpsEnable(boolean enable) {
        this.gpsEnable = enable;
    }

    /**
     * Delivers fixes to the listener: one fix when minTime is -1, else one every minTime ms until
     * removeUpdates/destroy. The first fix arrives FIX_LATENCY_MS later. minDistance is not
     * applied: the position only moves when the host changes the setting.
     *
     * @param provider "lbs" (network positioning)
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        final long interval = minTime;
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (interval < 0) {
                    requests.remove(listener);
                } else {
                    mainHandler.postDelayed(this, interval);
                }
                listener.onLocationChanged(AMapLocationClient.readFix());
            }
        };
        requests.put(listener, delivery);
        mainHandler.postDelayed(delivery, FIX_LATENCY_MS);
    }

    /** Stops the fixes for this listener. */
    public void removeUpdates(AMapLocationListener listener) {
        Runnable delivery = requests.remove(listener);
        if (delivery != null) {
            mainHandler.removeCallbacks(delivery);
        }
    }

    /** Stops all fixes and releases the shared proxy. */
    public void destroy() {
        for (Runnable delivery : requests.values()) {
            mainHandler.removeCallbacks(delivery);
        }
        requests.clear();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
