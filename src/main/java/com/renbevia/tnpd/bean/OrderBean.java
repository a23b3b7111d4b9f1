/*
 * Models one page of the user's order list as nested value types. OrderBean holds the page numbers
 * and the list. Each ListBean holds one order with its goods tags, pickup address, delivery
 * addresses and whoever took it. Every class has getters only, and no code here assigns a field,
 * so values reach these objects from outside. The getters return the stored lists and objects
 * themselves, so a caller that changes one changes the order held here.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * A page of the user's orders of the send, express, joint and EMS modules.
 */
public class OrderBean {

    /**
     * Returned as stored, so it stays null when no list was set; check it before iterating.
     */
    private List<ListBean> list;
    /**
     * Unset int fields default to 0, so a page that carries no numbers reads as page 0 of 0.
     */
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
     * One order. type is the service id, lid the joint waybill number, latePickTime is in
     * milliseconds; driverModel and companyModel are null until someone takes the order.
     */
    public static class ListBean {

        private String oid;
        private String lid;
        private int status;
        private int type;
        private int device;
        private int isOneKey;
        private int isImage;
        // 1 when the order can be appraised, 2 when it has been.
        private int isAppraise;
        private int receiveStatus;
        /**
         * money, realMoney and expectFreight arrive as text, while shipperMoney and additionalFees
         * are doubles, so the text ones must be parsed before any sum; a null or empty string has
         * no number to parse.
         */
        private String money;
        private String realMoney;
        private double shipperMoney;
        private double additionalFees;
        private String expectFreight;
        private String carName;
        private String goodsDetails;
        /**
         * A long is needed because a millisecond count passes the int limit of 2,147,483,647 after
         * under 25 days.
         */
        private long latePickTime;
        /**
         * goods and toModels are lists, so one order can carry several goods tags and several
         * delivery addresses, while fromModel is a single pickup.
         */
        private List<GoodsBean> goods;
        private FromModelBean fromModel;
        private List<ToModelsBean> toModels;
        private DriverModelBean driverModel;
        private CompanyModelBean companyModel;

        public String getOid() {
            return oid;
        }

        public String getLid() {
            return lid;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getDevice() {
            return device;
        }

        public int getIsOneKey() {
            return isOneKey;
        }

        public int getIsImage() {
            return isImage;
        }

        public int getIsAppraise() {
            return isAppraise;
        }

        public int getReceiveStatus() {
            return receiveStatus;
        }

        public String getMoney() {
            return money;
        }

        public String getRealMoney() {
            return realMoney;
        }

        public double getShipperMoney() {
            return shipperMoney;
        }

        public double getAdditionalFees() {
            return additionalFees;
        }

        public String getExpectFreight() {
            return expectFreight;
        }

        public String getCarName() {
            return carName;
        }

        public String getGoodsDetails() {
            return goodsDetails;
        }

        public long getLatePickTime() {
            return latePickTime;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public FromModelBean getFromModel() {
            return fromModel;
        }

        public List<ToModelsBean> getToModels() {
            return toModels;
        }

        public DriverModelBean getDriverModel() {
            return driverModel;
        }

        public CompanyModelBean getCompanyModel() {
            return companyModel;
        }

        /**
         * One goods tag.
         */
        public static class GoodsBean {

            /**
             * name is the only field, so a tag is just its text; an unset name reads as null.
             */
            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * Pickup address; fromSsq is "province,city,district".
         */
        public static class FromModelBean {

            /**
             * The three region parts share one comma-joined string, so a caller that needs them
             * apart splits on ','; "A,B,C" gives three parts.
             */
            private String fromSsq;
            private String fromLocation;
            private String fromAddress;

            public String getFromSsq() {
                return fromSsq;
            }

            public String getFromLocation() {
                return fromLocation;
            }

            public String getFromAddress() {
                return fromAddress;
            }
        }

        /**
         * One delivery address; toSsq is "province,city,district".
         */
        public static class ToModelsBean {

            /**
             * Same layout as the pickup address with a to prefix; each entry of the order's
             * toModels list is one of these.
             */
            private String toSsq;
            private String toLocation;
            private String toAddress;

            public String getToSsq() {
                return toSsq;
            }

            public String getToLocation() {
                return toLocation;
            }

            public String getToAddress() {
                return toAddress;
            }
        }

        /**
         * The driver who took the order; driver is the phone number.
         */
        public static class DriverModelBean {

            private String nickname;
            private String face;
            private String carName;
            /**
             * Kept as text, so leading zeros and any '+' prefix of the phone number survive.
             */
            private String driver;
            private String rongcloudId;

            public String getNickname() {
                return nickname;
            }

            public String getFace() {
                return face;
            }

            public String getCarName() {
                return carName;
            }

            public String getDriver() {
                return driver;
            }

            public String getRongcloudId() {
                return rongcloudId;
            }
        }

        /**
         * The company that took the order.
         */
        public static class CompanyModelBean {

            /**
             * Unlike DriverModelBean there is no carName or rongcloudId here; a company taker
             * carries only a nickname, face and account.
             */
            private String nickname;
            private String face;
            private String account;

            public String getNickname() {
                return nickname;
            }

            public String getFace() {
                return face;
            }

            public String getAccount() {
                return account;
            }
        }
    }
}
