/*
 * Mutable holder for account values, four stored as int and two as double, each exposed only
 * through a plain getter and setter. No setter validates or links fields, so a new instance
 * reports zero for every value until it is set.
 */
package com.renbevia.tnpd.bean;

public class AccountBean {

    private int mode;
    private int isBank;
    /**
     * Money is kept as a double, so sums of amounts can pick up binary rounding error.
     */
    private double balance;
    private double voucher;
    private int gold;
    private int paypwd;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getIsBank() {
        return isBank;
    }
    public void setIsBank(int isBank) {
        this.isBank = isBank;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getVoucher() {
        return voucher;
    }

    public void setVoucher(double voucher) {
        this.voucher = voucher;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getPaypwd() {
        return paypwd;
    }

    public void setPaypwd(int paypwd) {
        this.paypwd = paypwd;
    }
}
