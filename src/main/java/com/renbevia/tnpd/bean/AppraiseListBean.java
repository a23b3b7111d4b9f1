package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Rating page data: one group of appraisal phrases per star count, and the rated driver.
 */
public class AppraiseListBean {

    private List<BaseAppraisesBean> baseAppraises;
    private DriverBean driver;

    public List<BaseAppraisesBean> getBaseAppraises() {
        return baseAppraises;
    }

    public DriverBean getDriver() {
        return driver;
    }

    /**
     * The label and the phrases offered for one star count.
     */
    public static class BaseAppraisesBean {

        private String name;
        private List<String> content;

        public String getName() {
            return name;
        }

        public List<String> getContent() {
            return content;
        }
    }

    /**
     * The driver being rated.
     */
    public static class DriverBean {

        private String account;
        private String nickname;
        private String face;
        private double score;
        private int orderNum;

        public String getAccount() {
            return account;
        }

        public String getNickname() {
            return nickname;
        }

        public String getFace() {
            return face;
        }

        public double getScore() {
            return score;
        }

        public int getOrderNum() {
            return orderNum;
        }
    }
}
