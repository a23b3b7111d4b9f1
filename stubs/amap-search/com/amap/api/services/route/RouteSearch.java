/*
 * Stand-in for AMap search SDK's RouteSearch (the SDK needs the maker's servers). A driving query
 * is answered with one path whose length is the great-circle distance between its two points;
 * waypoints, avoided areas and the mode are not applied.
 *
 * The result arrives on the main thread through onDriveRouteSearched with code 0, the old SDK's
 * success code: every implementor of OnRouteSearchListener is an old caller (ui/**) and checks 0.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

    /** Driving mode: the default (fastest) route. */
    public static final int DrivingDefault = 0;

    /** Success code of the old SDK. */
    private static final int SUCCESS = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Computes the path, then posts it to the listener's onDriveRouteSearched on the main thread.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final OnRouteSearchListener target = listener;
        if (target == null) {
            return;
        }
        List<DrivePath> paths = new ArrayList<>();
        paths.add(new DrivePath((float) distance(query.fromAndTo.from, query.fromAndTo.to)));
        final DriveRouteResult result = new DriveRouteResult(paths, query);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onDriveRouteSearched(result, SUCCESS);
            }
        });
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Start and end of a route. */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A driving route query. */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        /**
         * @param mode           DrivingDefault
         * @param passedByPoints waypoints, or null
         * @param avoidPolygons  areas to avoid, or null
         * @param avoidRoad      road to avoid, or ""
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }
    }

    /** Receives route results. */
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
