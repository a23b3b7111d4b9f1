package com.renbevia.tnpd.bean;

/**
 * Gold exchange page: the gold the user owns, what it is worth and the rate.
 */
public class GoldExchangeBean {

    private int gold;
    private String money;
    private String rate;
    private ShipperMsgModelBean shipperMsgModel;

    public int getGold() {
        return gold;
    }

    public String getMoney() {
        return money;
    }

    public String getRate() {
        return rate;
    }

    public ShipperMsgModelBean getShipperMsgModel() {
        return shipperMsgModel;
    }

    /**
     * The user shown at the top of the page.
     */
    public static class ShipperMsgModelBean {

        private String face;
        private String nickname;
        private int level;

        public String getFace() {
            return face;
        }

        public String getNickname() {
            return nickname;
        }

        public int getLevel() {
            return level;
        }
    }
}
