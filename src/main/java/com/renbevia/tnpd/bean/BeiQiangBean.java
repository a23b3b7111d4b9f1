/*
 * Holds the parsed content of the order-taken notice: the driver's profile and vehicle, its
 * rongYunId, and three kinds of map point. Every field is private, with a getter and no setter, so
 * values arrive only through a JSON parser filling the fields; an absent key leaves a String or
 * object null and a number 0.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * The "order taken" push content: the driver who took the order and the points to show on the map.
 */
public class BeiQiangBean {

    private String account;
    private String nickname;
    private String face;
    private double score;
    private int orderNum;
    private String carName;
    private String carUrl;
    private String rongYunId;
    private FromAddressBean fromAddress;
    private DriverAddressBean driverAddress;
    /**
     * Holds one entry per delivery point, so an order with several stops yields several entries;
     * it is null if the key is missing.
     */
    private List<ToAddressBean> toAddress;

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    public double getScore() {
        return score;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getCarName() {
        return carName;
    }

    public String getCarUrl() {
        return carUrl;
    }

    public String getRongYunId() {
        return rongYunId;
    }

    public FromAddressBean getFromAddress() {
        return fromAddress;
    }

    public DriverAddressBean getDriverAddress() {
        return driverAddress;
    }

    public List<ToAddressBean> getToAddress() {
        return toAddress;
    }

    /**
     * Pickup point.
     */
    public static class FromAddressBean {

        /**
         * Pickup, driver and delivery points each use this same pair of doubles, and a missing
         * value reads as 0.0.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * Where the driver is.
     */
    public static class DriverAddressBean {

        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * One delivery point; 0 means the position is not known.
     */
    public static class ToAddressBean {

        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
