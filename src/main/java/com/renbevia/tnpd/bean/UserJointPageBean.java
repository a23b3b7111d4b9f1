/*
 * Read-only reply of CallService.getEnterpriseInfo for a joint-delivery company: name, phone, face
 * image, count of finished orders and location, filled by JSON parsing with no setters.
 */
package com.renbevia.tnpd.bean;

/**
 * Page of a joint-delivery company.
 */
public class UserJointPageBean {

    private String name;
    private String phone;
    private String face;
    private int finishOrder;
    private String location;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getFace() {
        return face;
    }

    public int getFinishOrder() {
        return finishOrder;
    }

    public String getLocation() {
        return location;
    }
}
