/*
 * Models one month's bill as nested lists: the month holds a list of days, and each day holds its
 * income and payment totals and its list of entries. Amounts, dates and times stay as the server's
 * text, and no parsing or arithmetic is done on them here.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Day-by-day bill of one month.
 */
public class BillDayBean {

    /**
     * Null when the response has no billDetails key.
     */
    private List<BillDetailsBean> billDetails;

    public List<BillDetailsBean> getBillDetails() {
        return billDetails;
    }

    /**
     * One day: its totals and its entries.
     */
    public static class BillDetailsBean {

        private String date;
        private String totalIncome;
        private String totalPayment;
        /**
         * Null when the day's data has no billDetModels key.
         */
        private List<BillDetModelsBean> billDetModels;

        public String getDate() {
            return date;
        }

        public String getTotalIncome() {
            return totalIncome;
        }

        public String getTotalPayment() {
            return totalPayment;
        }

        public List<BillDetModelsBean> getBillDetModels() {
            return billDetModels;
        }

        /**
         * One entry of a day.
         */
        public static class BillDetModelsBean {

            private String reason;
            private String time;
            // 1 is a payment, 2 an income.
            private int mode;
            private String money;

            public String getReason() {
                return reason;
            }

            public String getTime() {
                return time;
            }

            public int getMode() {
                return mode;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
