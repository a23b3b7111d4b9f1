/*
 * Stand-in for the old AMap location SDK's AMapLocException (the SDK needs a device and the maker's
 * servers): the outcome of a fix, as returned by AMapLocation.getAMapException().
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private final int errorCode;

    /**
     * @param errorCode 0 for a usable fix
     */
    public AMapLocException(int errorCode) {
        super(errorCode == 0 ? "success" : "location failed, code " + errorCode);
        this.errorCode = errorCode;
    }

    /** 0 = usable fix. */
    public int getErrorCode() {
        return errorCode;
    }
}
