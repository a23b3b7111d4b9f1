/*
 * Read-only snapshot of the user's home page. It holds identity, level, credit, order count,
 * registration time, address, the two review states, average score, appraisal tag counts and a
 * share link.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * The user's own home page; registerTime is in milliseconds, the statuses are the review states 0
 * to 4.
 */
public class HomePageBean {

    private String username;
    private String account;
    private String face;
    private int level;
    private int credit;
    private int orderNum;
    /**
     * A long, because a millisecond timestamp is beyond the int range. Convert it to a date before
     * showing it.
     */
    private long registerTime;
    private String address;
    private int reviewerStatus;
    private int enterStatus;
    private double score;
    /**
     * Each entry pairs a tag with its count. The list stays null if never filled, since no empty
     * default is set.
     */
    private List<AppraiseArrayBean> appraiseArray;
    private String shareurl;

    public String getUsername() {
        return username;
    }

    public String getAccount() {
        return account;
    }

    public String getFace() {
        return face;
    }

    public int getLevel() {
        return level;
    }

    public int getCredit() {
        return credit;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public String getAddress() {
        return address;
    }

    public int getReviewerStatus() {
        return reviewerStatus;
    }

    public int getEnterStatus() {
        return enterStatus;
    }

    public double getScore() {
        return score;
    }

    public List<AppraiseArrayBean> getAppraiseArray() {
        return appraiseArray;
    }

    public String getShareurl() {
        return shareurl;
    }

    /**
     * An appraisal tag and how often it was given.
     */
    public static class AppraiseArrayBean {

        private String tags;
        private int num;

        public String getTags() {
            return tags;
        }

        public int getNum() {
            return num;
        }
    }
}
