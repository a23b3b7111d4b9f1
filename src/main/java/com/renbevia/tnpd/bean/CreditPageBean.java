/*
 * Plain holder for a credit score, a description and three complaint counts, each set and read
 * through its own accessor with no validation or arithmetic linking them.
 */
package com.renbevia.tnpd.bean;

public class CreditPageBean {
    private int credit;
    /**
     * Starts null while every int field starts at zero, so callers must handle a missing
     * description separately.
     */
    private String desc;
    private int commonlyComplaint;
    private int heavierComplaint;
    private int seriousComplaint;

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCommonlyComplaint() {
        return commonlyComplaint;
    }

    public void setCommonlyComplaint(int commonlyComplaint) {
        this.commonlyComplaint = commonlyComplaint;
    }

    public int getHeavierComplaint() {
        return heavierComplaint;
    }

    public void setHeavierComplaint(int heavierComplaint) {
        this.heavierComplaint = heavierComplaint;
    }

    public int getSeriousComplaint() {
        return seriousComplaint;
    }

    public void setSeriousComplaint(int seriousComplaint) {
        this.seriousComplaint = seriousComplaint;
    }
}
