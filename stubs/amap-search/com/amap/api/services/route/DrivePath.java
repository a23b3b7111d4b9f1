/*
 * Stand-in for AMap search SDK's DrivePath (the SDK needs the maker's servers): one driving path,
 * as RouteSearch computes it.
 */
package com.amap.api.services.route;

public class DrivePath {

    private final float distance;

    DrivePath(float distance) {
        this.distance = distance;
    }

    /** Length of the path in metres. */
    public float getDistance() {
        return distance;
    }
}
