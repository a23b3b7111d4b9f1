/*
 * Stand-in for AMap search SDK's BusRouteResult (the SDK needs the maker's servers). Only named as
 * a parameter of OnRouteSearchListener.onBusRouteSearched, which the stand-in never calls.
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
