package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * The withdrawal accounts of the user.
 */
public class CardListBean {

    private List<BanklistBean> banklist;

    public List<BanklistBean> getBanklist() {
        return banklist;
    }

    /**
     * One account; type holds the bank icon URL.
     */
    public static class BanklistBean {

        private int bankId;
        private String bank;
        private String num;
        private String type;
        // 2 marks the default account.
        private int status;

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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
