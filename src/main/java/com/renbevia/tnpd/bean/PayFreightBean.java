package com.renbevia.tnpd.bean;

/**
 * Freight payment page: the amount due and the driver it is paid to.
 */
public class PayFreightBean {

    private String amount;
    private DriverIndexBean driverIndex;

    public String getAmount() {
        return amount;
    }

    public DriverIndexBean getDriverIndex() {
        return driverIndex;
    }

    /**
     * The driver of the order; driver is the phone number, loaction is shown when there is no car
     * name.
     */
    public static class DriverIndexBean {

        private String nickname;
        private String face;
        private double score;
        private int level;
        private String carName;
        private String loaction;
        private String driver;
        private String rongcloudId;

        public String getNickname() {
            return nickname;
        }

        public String getFace() {
            return face;
        }

        public double getScore() {
            return score;
        }

        public int getLevel() {
            return level;
        }

        public String getCarName() {
            return carName;
        }

        public String getLoaction() {
            return loaction;
        }

        public String getDriver() {
            return driver;
        }

        public String getRongcloudId() {
            return rongcloudId;
        }
    }
}
