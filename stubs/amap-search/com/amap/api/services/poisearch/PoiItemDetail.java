/*
 * Stand-in for the old AMap search SDK's PoiItemDetail (the SDK needs the maker's servers): a POI
 * with its details. Only named as the parameter of OnPoiSearchListener.onPoiItemDetailSearched,
 * which the stand-in never calls.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(LatLonPoint latLonPoint, String title, String snippet, String provinceName,
                         String cityName, String adName, String adCode, String typeCode) {
        super(latLonPoint, title, snippet, provinceName, cityName, adName, adCode, typeCode);
    }
}
