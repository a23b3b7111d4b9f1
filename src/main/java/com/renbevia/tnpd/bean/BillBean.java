/*
 * Wraps a list of per-date bill summaries, with no computation anywhere. The outer class only
 * holds the list reference. Each nested entry carries a date kept as a plain string, plus two int
 * counts and two double amounts, all set and read through plain accessors.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

public class BillBean {


    /**
     * Stays null until setBillDetails is called; the getter hands back the same list object, so
     * changes made through it affect this bean.
     */
    private List<BillDetailsBean> billDetails;

    public List<BillDetailsBean> getBillDetails() {
        return billDetails;
    }

    public void setBillDetails(List<BillDetailsBean> billDetails) {
        this.billDetails = billDetails;
    }

    public static class BillDetailsBean {

        private String date;
        private int totalPush;
        private int totalCash;//现金支付订单数
        private double totalPayment;//总支付额
        private double totalIncome;//总收入

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getTotalPush() {
            return totalPush;
        }

        public void setTotalPush(int totalPush) {
            this.totalPush = totalPush;
        }

        public int getTotalCash() {
            return totalCash;
        }

        public void setTotalCash(int totalCash) {
            this.totalCash = totalCash;
        }

        public double getTotalPayment() {
            return totalPayment;
        }

        public void setTotalPayment(double totalPayment) {
            this.totalPayment = totalPayment;
        }

        public double getTotalIncome() {
            return totalIncome;
        }

        public void setTotalIncome(double totalIncome) {
            this.totalIncome = totalIncome;
        }
    }
}
