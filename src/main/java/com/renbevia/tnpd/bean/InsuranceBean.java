/*
 * Plain holder for a balance, a policy amount range given as a start and an end, a rate and a list
 * of message strings, each with a simple getter and setter.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

public class InsuranceBean {

    private double balance;
    /**
     * Start and end are stored independently; nothing here checks that start is not greater than
     * end.
     */
    private double policyAmountStart;
    private double policyAmountEnd;
    private double policyRate;
    private List<String> msg;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getPolicyAmountEnd() {
        return policyAmountEnd;
    }

    public void setPolicyAmountEnd(double policyAmountEnd) {
        this.policyAmountEnd = policyAmountEnd;
    }

    public double getPolicyAmountStart() {
        return policyAmountStart;
    }

    public void setPolicyAmountStart(double policyAmountStart) {
        this.policyAmountStart = policyAmountStart;
    }

    public double getPolicyRate() {
        return policyRate;
    }

    public void setPolicyRate(double policyRate) {
        this.policyRate = policyRate;
    }

    public List<String> getMsg() {
        return msg;
    }

    public void setMsg(List<String> msg) {
        this.msg = msg;
    }
}
