/*
 * Stand-in for AMap location SDK's AMapLocationListener (the SDK needs a device and the maker's
 * servers). Like the old SDK it extends android.location.LocationListener; only
 * onLocationChanged(AMapLocation) is abstract, because the new callers implement that one alone.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface AMapLocationListener extends LocationListener {

    /**
     * A fix (error code 0) or a failure (non-zero error code), delivered on the main thread.
     */
    void onLocationChanged(AMapLocation location);

    /** Plain platform fixes are never delivered by the stand-in. */
    @Override
    default void onLocationChanged(Location location) {
    }

    @Override
    default void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    default void onProviderEnabled(String provider) {
    }

    @Override
    default void onProviderDisabled(String provider) {
    }
}
