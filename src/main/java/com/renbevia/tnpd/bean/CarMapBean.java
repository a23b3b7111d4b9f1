package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Nearby cars shown on a module map, all drawn with the same icon.
 */
public class CarMapBean {

    private String carIcon;
    private List<CarsBean> cars;

    public String getCarIcon() {
        return carIcon;
    }

    public List<CarsBean> getCars() {
        return cars;
    }

    /**
     * Position of one car.
     */
    public static class CarsBean {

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
