/*
 * Holds two strings, myDriver and myLine, behind plain getters and setters; both start null and
 * nothing validates them.
 */
package com.renbevia.tnpd.bean;

public class ShipperBean {
    private String myDriver;
    private String myLine;

    public String getMyDriver() {
        return myDriver;
    }
    public void setMyDriver(String myDriver) {
        this.myDriver = myDriver;
    }

    public String getMyLine() {
        return myLine;
    }
    public void setMyLine(String myLine) {
        this.myLine = myLine;
    }
}
