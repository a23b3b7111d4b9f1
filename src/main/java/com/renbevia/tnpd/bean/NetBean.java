/*
 * Carries one nearby joint-delivery point: its name, address text, distance as display text, map
 * coordinates and phone, read only through getters, since nothing in this class assigns a field.
 */
package com.renbevia.tnpd.bean;

/**
 * A joint-delivery service point near the user.
 */
public class NetBean {

    private String name;
    private String location;
    private String distance;
    private double lat;
    private double lng;
    private String phone;

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDistance() {
        return distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPhone() {
        return phone;
    }
}
