/*
 * Holds an int enough value and a double policyPay amount, each behind a plain getter and setter
 * with no checks.
 */
package com.renbevia.tnpd.bean;

public class PurchaseBean {
    private int enough;
    private double policyPay;

    public int getEnough() {
        return enough;
    }

    public void setEnough(int enough) {
        this.enough = enough;
    }

    public double getPolicyPay() {
        return policyPay;
    }

    public void setPolicyPay(double policyPay) {
        this.policyPay = policyPay;
    }
}
