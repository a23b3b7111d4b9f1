/*
 * Stand-in for AMap search SDK's DriveRouteResult (the SDK needs the maker's servers): the paths
 * RouteSearch found for a DriveRouteQuery.
 */
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {

    private final List<DrivePath> paths;

    DriveRouteResult(List<DrivePath> paths) {
        this.paths = paths;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
