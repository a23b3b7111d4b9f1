/*
 * Stand-in for AMap search SDK's DriveRouteResult (the SDK needs the maker's servers): the paths
 * RouteSearch found for a DriveRouteQuery.
 */
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {

    private final List<DrivePath> paths;
    private final RouteSearch.DriveRouteQuery driveQuery;

    DriveRouteResult(List<DrivePath> paths, RouteSearch.DriveRouteQuery driveQuery) {
        this.paths = paths;
        this.driveQuery = driveQuery;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    /** The query this result answers. */
    public RouteSearch.DriveRouteQuery getDriveQuery() {
        return driveQuery;
    }
}
