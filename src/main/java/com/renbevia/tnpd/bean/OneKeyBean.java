/*
 * Holds one double money value behind a plain getter and setter.
 */
package com.renbevia.tnpd.bean;

public class OneKeyBean {
    double  money;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
