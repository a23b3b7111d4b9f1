/*
 * Stand-in for AMap search SDK's PoiItem (the SDK needs the maker's servers): one point of interest,
 * as PoiSearch reads it from its data file.
 */
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String adCode;
    private final String typeCode;

    /**
     * @param snippet  the address
     * @param adName   the district's name
     * @param adCode   the district's code, e.g. "330106"
     * @param typeCode AMap's POI type code, e.g. "150200"
     */
    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String provinceName,
                   String cityName, String adName, String adCode, String typeCode) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.adCode = adCode;
        this.typeCode = typeCode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district's name. */
    public String getAdName() {
        return adName;
    }

    /** The district's code. */
    public String getAdCode() {
        return adCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
