/*
 * Holds the full detail of one order: one flat class for all modules, plus small nested types for
 * tag lists, addresses and the driver or company. Most tag lists use a type whose only field is
 * name, so a screen shows them by calling getName on each item. Fields are read only through
 * getters, except in ToModelBean, whose setters let a screen build an entry itself. Because one
 * class serves every module, any field can be null, 0 or an empty list for a module that does not
 * fill it.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Order detail, shared by every module's detail call; each module fills the part it uses. All times
 * (creatOrderTime, obtain, receive, receiveTime, takeOrder, latePickTime, lateInTime) are in
 * milliseconds, 0 when not reached yet. distance is in metres.
 */
public class OrderDetailBean {

    private String oid;
    private String lid;
    private int status;
    private int type;
    private String shareurl;
    /**
     * creatOrderTime, obtain, receive, receiveTime and takeOrder are longs so millisecond values
     * fit; test for 0 before formatting one as a date, or an unreached step is shown as time zero.
     */
    private long creatOrderTime;
    private long obtain;
    /**
     * pushCount is text, not a number, so it must be parsed before any comparison.
     */
    private String pushCount;
    /**
     * money and shipperMoney are doubles here, unlike the string money of OrderBean, so binary
     * rounding applies: 0.1 + 0.2 gives 0.30000000000000004, and values need formatting, for
     * example to two decimals, before display.
     */
    private double money;
    private double shipperMoney;
    private String tip;
    /**
     * A plain int of metres: 2500 means 2.5 km, and an int holds distances up to about 2.1 million
     * km.
     */
    private int distance;
    private long receive;
    private long receiveTime;
    private long takeOrder;
    private int isOneKey;
    private long lateInTime;
    /**
     * The long is the raw millisecond value and latePickTimeString is separate text; nothing here
     * derives one from the other.
     */
    private long latePickTime;
    private String latePickTimeString;
    /**
     * audio and audioTime are both strings; audioTime has to be parsed if a length is needed as a
     * number.
     */
    private String audio;
    private String audioTime;
    /**
     * name is a list of plain strings, unlike the other tag lists here, which wrap each text in an
     * object with getName.
     */
    private List<String> name;
    private List<GoodsBean> goods;
    private String goodsDetails;
    private String goodsDetailsLg;
    /**
     * Only two goods image fields exist, so at most two goods images fit; either may be null.
     */
    private String goodsImgFrist;
    private String goodsImgSecond;
    /**
     * goodsCount, goodsWeight and goodsVolume are text, so each can hold an empty value distinct
     * from 0 and needs parsing before arithmetic.
     */
    private String goodsCount;
    private String goodsWeight;
    private String goodsVolume;
    // 1 when goodsWeight is in kilograms, otherwise tonnes.
    private int goodsUnit;
    private List<GoodsPackingBean> goodsPacking;
    private List<GoodsServiceBean> goodsService;
    private List<GoodsWeightEmsBean> goodsWeightEms;
    /**
     * demand, demands and demandStatement are three separate tag lists with their own types, so
     * each needs its own null check.
     */
    private List<DemandBean> demand;
    private List<DemandsBean> demands;
    private List<DemandStatementBean> demandStatement;
    private String extraDemand;
    private String carDetails;
    private String tonSquare;
    private String expectFreight;
    /**
     * freightUnit and deposit are lists of single-name tags, while depositMoney gives the deposit
     * amount as a double.
     */
    private List<FreightUnitBean> freightUnit;
    private List<DepositBean> deposit;
    private double depositMoney;
    /**
     * driverInfoMoney and shipperInfoMoney are text here, although OrderOfferBean keeps
     * driverInfoMoney as a double.
     */
    private String driverInfoMoney;
    private String shipperInfoMoney;
    private FromModelBean fromModel;
    /**
     * getToModel returns the stored list itself, so inserting an entry into it changes this bean's
     * list too.
     */
    private List<ToModelBean> toModel;
    /**
     * driverDetail and companyDetail are separate objects; either or both can be null, so check
     * one before reading its fields.
     */
    private DriverDetailBean driverDetail;
    private CompanyDetailBean companyDetail;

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

    public String getShareurl() {
        return shareurl;
    }

    public long getCreatOrderTime() {
        return creatOrderTime;
    }

    public long getObtain() {
        return obtain;
    }

    public String getPushCount() {
        return pushCount;
    }

    public double getMoney() {
        return money;
    }

    public double getShipperMoney() {
        return shipperMoney;
    }

    public String getTip() {
        return tip;
    }

    public int getDistance() {
        return distance;
    }

    public long getReceive() {
        return receive;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public long getTakeOrder() {
        return takeOrder;
    }

    public int getIsOneKey() {
        return isOneKey;
    }

    public long getLateInTime() {
        return lateInTime;
    }

    public long getLatePickTime() {
        return latePickTime;
    }

    public String getLatePickTimeString() {
        return latePickTimeString;
    }

    public String getAudio() {
        return audio;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public List<String> getName() {
        return name;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public String getGoodsDetails() {
        return goodsDetails;
    }

    public String getGoodsDetailsLg() {
        return goodsDetailsLg;
    }

    public String getGoodsImgFrist() {
        return goodsImgFrist;
    }

    public String getGoodsImgSecond() {
        return goodsImgSecond;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public String getGoodsWeight() {
        return goodsWeight;
    }

    public String getGoodsVolume() {
        return goodsVolume;
    }

    public int getGoodsUnit() {
        return goodsUnit;
    }

    public List<GoodsPackingBean> getGoodsPacking() {
        return goodsPacking;
    }

    public List<GoodsServiceBean> getGoodsService() {
        return goodsService;
    }

    public List<GoodsWeightEmsBean> getGoodsWeightEms() {
        return goodsWeightEms;
    }

    public List<DemandBean> getDemand() {
        return demand;
    }

    public List<DemandsBean> getDemands() {
        return demands;
    }

    public List<DemandStatementBean> getDemandStatement() {
        return demandStatement;
    }

    public String getExtraDemand() {
        return extraDemand;
    }

    public String getCarDetails() {
        return carDetails;
    }

    public String getTonSquare() {
        return tonSquare;
    }

    public String getExpectFreight() {
        return expectFreight;
    }

    public List<FreightUnitBean> getFreightUnit() {
        return freightUnit;
    }

    public List<DepositBean> getDeposit() {
        return deposit;
    }

    public double getDepositMoney() {
        return depositMoney;
    }

    public String getDriverInfoMoney() {
        return driverInfoMoney;
    }

    public String getShipperInfoMoney() {
        return shipperInfoMoney;
    }

    public FromModelBean getFromModel() {
        return fromModel;
    }

    public List<ToModelBean> getToModel() {
        return toModel;
    }

    public DriverDetailBean getDriverDetail() {
        return driverDetail;
    }

    public CompanyDetailBean getCompanyDetail() {
        return companyDetail;
    }

    /**
     * One goods tag.
     */
    public static class GoodsBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One packing tag.
     */
    public static class GoodsPackingBean {

        /**
         * Each tag class here has the single field name, but they are distinct types, so a list of
         * one cannot be passed where another is expected.
         */
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One goods service tag.
     */
    public static class GoodsServiceBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The weight range of an EMS parcel.
     */
    public static class GoodsWeightEmsBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One demand tag.
     */
    public static class DemandBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One further demand tag.
     */
    public static class DemandsBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One settlement tag.
     */
    public static class DemandStatementBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The unit the freight is quoted in.
     */
    public static class FreightUnitBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The deposit option.
     */
    public static class DepositBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Pickup address; fromSsq is "province,city,district".
     */
    public static class FromModelBean {

        private String fromSsq;
        private String fromLocation;
        private String fromAddress;
        /**
         * fromIphone carries the pickup phone as text; OrderBean's pickup model has no phone
         * field.
         */
        private String fromIphone;

        public String getFromSsq() {
            return fromSsq;
        }

        public String getFromLocation() {
            return fromLocation;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public String getFromIphone() {
            return fromIphone;
        }
    }

    /**
     * One delivery address with its arrival time and the delivery photos. The detail screen also
     * builds one for the pickup address.
     */
    public static class ToModelBean {

        private String toSsq;
        private String toLocation;
        private String toAddress;
        private String toIphone;
        /**
         * This receiveTime belongs to one address, apart from the order-wide receiveTime, so each
         * address keeps its own value.
         */
        private long receiveTime;
        /**
         * image1 to image4 have getters but no setters, so an entry built through the setters
         * keeps all four images null.
         */
        private String image1;
        private String image2;
        private String image3;
        private String image4;

        public String getToSsq() {
            return toSsq;
        }

        /**
         * Setters exist only for toSsq, toLocation, toAddress, toIphone and receiveTime, matching
         * the four fields of FromModelBean plus a time, so a pickup entry can be filled from them.
         */
        public void setToSsq(String toSsq) {
            this.toSsq = toSsq;
        }

        public String getToLocation() {
            return toLocation;
        }

        public void setToLocation(String toLocation) {
            this.toLocation = toLocation;
        }

        public String getToAddress() {
            return toAddress;
        }

        public void setToAddress(String toAddress) {
            this.toAddress = toAddress;
        }

        public String getToIphone() {
            return toIphone;
        }

        public void setToIphone(String toIphone) {
            this.toIphone = toIphone;
        }

        public long getReceiveTime() {
            return receiveTime;
        }

        public void setReceiveTime(long receiveTime) {
            this.receiveTime = receiveTime;
        }

        public String getImage1() {
            return image1;
        }

        public String getImage2() {
            return image2;
        }

        public String getImage3() {
            return image3;
        }

        public String getImage4() {
            return image4;
        }
    }

    /**
     * The driver of the order; account is the phone number.
     */
    public static class DriverDetailBean {

        private String account;
        private String nickname;
        private String face;
        /**
         * score is a double and orderNum an int; a field never assigned reads as 0.0 or 0.
         */
        private double score;
        private int orderNum;
        private String carName;
        private int level;
        private String enterpriseName;
        private String rongcloudId;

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

        public String getCarName() {
            return carName;
        }

        public int getLevel() {
            return level;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public String getRongcloudId() {
            return rongcloudId;
        }
    }

    /**
     * The line company of the order; account is the phone number.
     */
    public static class CompanyDetailBean {

        /**
         * The driver and company records share account, nickname, face, score, orderNum, level and
         * rongcloudId; the driver adds carName and enterpriseName, the company adds
         * enterpriseLoaction.
         */
        private String account;
        private String nickname;
        private String face;
        private double score;
        private int orderNum;
        private int level;
        private String enterpriseLoaction;
        private String rongcloudId;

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

        public int getLevel() {
            return level;
        }

        public String getEnterpriseLoaction() {
            return enterpriseLoaction;
        }

        public String getRongcloudId() {
            return rongcloudId;
        }
    }
}
