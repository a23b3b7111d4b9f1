package com.renbevia.tnpd.bean;

/**
 * The tip amounts offered while waiting for a driver, comma separated (e.g. "2,5,10").
 */
public class TipsBean {

    private String tips;

    public String getTips() {
        return tips;
    }
}
