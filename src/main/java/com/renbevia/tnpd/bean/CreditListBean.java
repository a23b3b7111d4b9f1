/*
 * Holds one page of credit-log entries with the current page and the total page count. Each
 * RecordsBean is a single read-only change with its text, time, amount and direction.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * A page of the credit log ({records, current, pages}).
 */
public class CreditListBean {

    private List<RecordsBean> records;
    /**
     * Page number of this page, read alongside pages for paging.
     */
    private int current;
    private int pages;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getCurrent() {
        return current;
    }

    public int getPages() {
        return pages;
    }

    /**
     * One credit change.
     */
    public static class RecordsBean {

        private String content;
        private String createTime;
        private int credit;
        // 1 is a gain, 2 a loss.
        private int type;

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getCredit() {
            return credit;
        }

        public int getType() {
            return type;
        }
    }
}
