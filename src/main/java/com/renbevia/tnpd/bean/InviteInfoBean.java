/*
 * Holds one page of invitation records with its page number and page count. Each ListBean is a
 * read-only invited user with a name, account, invite time and registration status.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * A page of the user's invitations.
 */
public class InviteInfoBean {

    private List<ListBean> list;
    private int pageIndex;
    private int totalPage;

    public List<ListBean> getList() {
        return list;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * One invited user; inviteTime is in milliseconds.
     */
    public static class ListBean {

        private String regName;
        private String regAccount;
        /**
         * A long, so a millisecond timestamp fits without overflow.
         */
        private long inviteTime;
        private int regStatus;

        public String getRegName() {
            return regName;
        }

        public String getRegAccount() {
            return regAccount;
        }

        public long getInviteTime() {
            return inviteTime;
        }

        public int getRegStatus() {
            return regStatus;
        }
    }
}
