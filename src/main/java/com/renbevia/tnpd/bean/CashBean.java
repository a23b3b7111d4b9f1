package com.renbevia.tnpd.bean;

/**
 * Withdrawal page: balance, fee note and the account the money goes to.
 */
public class CashBean {

    private double balance;
    private String poundage;
    private PayTypeBean payType;

    public double getBalance() {
        return balance;
    }

    public String getPoundage() {
        return poundage;
    }

    public PayTypeBean getPayType() {
        return payType;
    }

    /**
     * The default withdrawal account; bankId 0 means none is set, type is the icon URL.
     */
    public static class PayTypeBean {

        private int bankId;
        private String bank;
        private String num;
        private String type;

        public int getBankId() {
            return bankId;
        }

        public String getBank() {
            return bank;
        }

        public String getNum() {
            return num;
        }

        public String getType() {
            return type;
        }
    }
}
