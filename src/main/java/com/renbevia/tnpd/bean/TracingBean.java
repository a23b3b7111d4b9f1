package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Tracking map of an order: pickup point, delivery points and the driver's position.
 */
public class TracingBean {

    private FromAddrDomainBean fromAddrDomain;
    private List<ToAddrDomainsBean> toAddrDomains;
    private PositionDriverBean positionDriver;

    public FromAddrDomainBean getFromAddrDomain() {
        return fromAddrDomain;
    }

    public List<ToAddrDomainsBean> getToAddrDomains() {
        return toAddrDomains;
    }

    public PositionDriverBean getPositionDriver() {
        return positionDriver;
    }

    /**
     * Pickup point.
     */
    public static class FromAddrDomainBean {

        private double fromLat;
        private double fromLng;

        public double getFromLat() {
            return fromLat;
        }

        public double getFromLng() {
            return fromLng;
        }
    }

    /**
     * One delivery point; 0 means the position is not known.
     */
    public static class ToAddrDomainsBean {

        private double toLat;
        private double toLng;

        public double getToLat() {
            return toLat;
        }

        public double getToLng() {
            return toLng;
        }
    }

    /**
     * The driver's position and the car icon drawn there.
     */
    public static class PositionDriverBean {

        private double lat;
        private double lng;
        private String image;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getImage() {
            return image;
        }
    }
}
