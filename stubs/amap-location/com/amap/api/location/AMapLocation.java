/*
 * Stand-in for AMap location SDK's AMapLocation (the SDK needs a device and the maker's servers):
 * a platform Location (so the 2D map's OnLocationChangedListener takes it) with the reverse-geocoded
 * address parts and an error code. Built by AMapLocationClient from the host's settings.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private int errorCode;
    private String province = "";
    private String city = "";
    private String district = "";
    private String adCode = "";
    private String poiName = "";
    private String road = "";
    private String street = "";
    private String address = "";

    AMapLocation(String provider) {
        super(provider);
    }

    /** 0 = usable fix; 12 = no location permission / no fix. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The old SDK's form of the error code. */
    public AMapLocException getAMapException() {
        return new AMapLocException(errorCode);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getRoad() {
        return road;
    }

    public String getStreet() {
        return street;
    }

    /** The full address; empty while none is known. */
    public String getAddress() {
        return address;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    void setAddressParts(String province, String city, String district, String adCode,
                         String poiName, String road, String street, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.adCode = adCode;
        this.poiName = poiName;
        this.road = road;
        this.street = street;
        this.address = address;
    }
}
