/*
 * Stand-in for AMap search SDK's WalkRouteResult (the SDK needs the maker's servers). Only named as
 * a parameter of OnRouteSearchListener.onWalkRouteSearched, which the stand-in never calls.
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
