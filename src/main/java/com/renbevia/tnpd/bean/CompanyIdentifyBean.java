/*
 * Read-only holder for a company's verification details: the full and short names, code, phone and
 * address, with the bank account nested as BankInfoBean.
 */
package com.renbevia.tnpd.bean;

/**
 * The company verification on file, with its bank account.
 */
public class CompanyIdentifyBean {

    private String fullName;
    private String shortName;
    private String code;
    private String phone;
    private String address;
    /**
     * No field here has a setter, so values come only from whatever fills the fields directly.
     * bankInfo stays null if that step leaves it unset, and callers must check before reading its
     * parts.
     */
    private BankInfoBean bankInfo;

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCode() {
        return code;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public BankInfoBean getBankInfo() {
        return bankInfo;
    }

    /**
     * Company bank account.
     */
    public static class BankInfoBean {

        private String name;
        private String bank;
        private String sub;
        private String num;

        public String getName() {
            return name;
        }

        public String getBank() {
            return bank;
        }

        public String getSub() {
            return sub;
        }

        public String getNum() {
            return num;
        }
    }
}
