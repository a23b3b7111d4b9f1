/*
 * Stand-in for AMap search SDK's PoiResult (the SDK needs the maker's servers): one page of a
 * PoiSearch, with the query that asked for it.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.query = query;
        this.pois = pois;
    }

    /** The POIs of the requested page (empty when none matched). */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /** The query this page answers (the same instance that was searched). */
    public PoiSearch.Query getQuery() {
        return query;
    }
}
