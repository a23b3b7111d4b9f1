/*
 * Read-only reply of CallService.other for another user's page: profile fields, car fields, rating
 * score, credit, order count and a list of appraisal tags with their counts. All fields come from
 * JSON parsing and there are no setters, so screens only read it.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Page of another user (a driver or a company); grade is "vip0" to "vip4".
 */
public class UserPageBean {

    private String nickname;
    private String phone;
    private String face;
    private String grade;
    private int credit;
    private int orderNum;
    private String createTime;
    private String city;
    private String carName;
    private String carNumber;
    private String carParams;
    private double score;
    /**
     * The field name must match the reply's JSON key as it stands, so renaming it breaks parsing
     * unless the key is mapped.
     */
    private List<LableBean> lable;
    /**
     * Named rongyunId here, while PayFreightBean.DriverIndexBean uses rongcloudId; each must match
     * the key of its own reply.
     */
    private String rongyunId;

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getFace() {
        return face;
    }

    public String getGrade() {
        return grade;
    }

    public int getCredit() {
        return credit;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCity() {
        return city;
    }

    public String getCarName() {
        return carName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCarParams() {
        return carParams;
    }

    public double getScore() {
        return score;
    }

    public List<LableBean> getLable() {
        return lable;
    }

    public String getRongyunId() {
        return rongyunId;
    }

    /**
     * An appraisal tag and how often it was given.
     */
    public static class LableBean {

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
