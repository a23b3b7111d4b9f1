/*
 * Stand-in for AMap location SDK's AMapLocationClientOption (the SDK needs a device and the maker's
 * servers): how AMapLocationClient delivers fixes.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Positioning mode. The stand-in's fix comes from a setting, so the mode changes nothing. */
    public enum AMapLocationMode {
        Battery_Saving
    }

    private AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
    private boolean onceLocation;

    public AMapLocationClientOption() {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /**
     * @param onceLocation true: one fix per startLocation(); false: a fix every 2 s until destroyed
     */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
