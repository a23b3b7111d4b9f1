/*
 * Holds one page of quoted orders and makes each order, with its address, driver and company
 * parts, Parcelable so it can be flattened into a Parcel and rebuilt. Each Parcelable class writes
 * its fields in writeToParcel and reads them back, in the same order, in a protected Parcel
 * constructor, which its static CREATOR calls. ListBean writes its nested parts with
 * writeParcelable and writeTypedList, so each nested class must stay Parcelable for an order to be
 * written. The page wrapper itself is not Parcelable; only list items are.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of quoted orders (special car, line and complete vehicle modules).
 */
public class OrderOfferBean {

    /**
     * getList returns the stored list; an unset list stays null, and an unset pageIndex or
     * totalPage reads as 0.
     */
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
     * One quoted order. type is the service id, lastTime the milliseconds left to wait for offers.
     * Parcelable, because the list hands it to the offer screens; writeToParcel and the Parcel
     * constructor keep the same field order.
     */
    public static class ListBean implements Parcelable {

        /**
         * Each field below has a matching write in writeToParcel and read in the Parcel
         * constructor; a new field needs both, at the same position, or every later value is read
         * into the wrong field.
         */
        private String oid;
        private int type;
        private int status;
        // 1 for a one-off order, 2 for a long-term one.
        private int mode;
        /**
         * isComplete is the only field with a setter, so it is the one value a caller can change
         * after the object is built; the change is carried along only if made before writeToParcel
         * runs.
         */
        private int isComplete;
        private int longSwitch;
        private int isAppraise;
        private int insurance;
        private int switchSurance;
        private int offerNum;
        /**
         * money, shipperMoney and driverInfoMoney are doubles, but shipperInfoMoney is a string,
         * so it goes through writeString rather than writeDouble.
         */
        private double money;
        private double shipperMoney;
        private double driverInfoMoney;
        private String shipperInfoMoney;
        private String latePickTimeString;
        /**
         * Milliseconds as a long: 90000 is one and a half minutes.
         */
        private long lastTime;
        private String goodsNewDetails;
        private String carDetails;
        private String actionDetails;
        private String shareurl;
        /**
         * fromModel, driverModel and companyModel are each written with writeParcelable, which
         * also writes the class name; a null one is written as a null marker and read back as
         * null.
         */
        private FromModelBean fromModel;
        /**
         * toModels goes through writeTypedList and comes back through createTypedArrayList as a
         * new ArrayList; a null list is read back as null.
         */
        private List<ToModelsBean> toModels;
        private DriverModelBean driverModel;
        private CompanyModelBean companyModel;

        public String getOid() {
            return oid;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public int getMode() {
            return mode;
        }

        public int getIsComplete() {
            return isComplete;
        }

        public void setIsComplete(int isComplete) {
            this.isComplete = isComplete;
        }

        public int getLongSwitch() {
            return longSwitch;
        }

        public int getIsAppraise() {
            return isAppraise;
        }

        public int getInsurance() {
            return insurance;
        }

        public int getSwitchSurance() {
            return switchSurance;
        }

        public int getOfferNum() {
            return offerNum;
        }

        public double getMoney() {
            return money;
        }

        public double getShipperMoney() {
            return shipperMoney;
        }

        public double getDriverInfoMoney() {
            return driverInfoMoney;
        }

        public String getShipperInfoMoney() {
            return shipperInfoMoney;
        }

        public String getLatePickTimeString() {
            return latePickTimeString;
        }

        public long getLastTime() {
            return lastTime;
        }

        public String getGoodsNewDetails() {
            return goodsNewDetails;
        }

        public String getCarDetails() {
            return carDetails;
        }

        public String getActionDetails() {
            return actionDetails;
        }

        public String getShareurl() {
            return shareurl;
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
         * Returns 0 because no field is a file descriptor, so the Parcel needs no special
         * handling.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes primitives and strings first and nested objects last, in exactly the order the
         * Parcel constructor reads them; a Parcel keeps no field names, only positions.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.oid);
            dest.writeInt(this.type);
            dest.writeInt(this.status);
            dest.writeInt(this.mode);
            dest.writeInt(this.isComplete);
            dest.writeInt(this.longSwitch);
            dest.writeInt(this.isAppraise);
            dest.writeInt(this.insurance);
            dest.writeInt(this.switchSurance);
            dest.writeInt(this.offerNum);
            dest.writeDouble(this.money);
            dest.writeDouble(this.shipperMoney);
            dest.writeDouble(this.driverInfoMoney);
            dest.writeString(this.shipperInfoMoney);
            dest.writeString(this.latePickTimeString);
            dest.writeLong(this.lastTime);
            dest.writeString(this.goodsNewDetails);
            dest.writeString(this.carDetails);
            dest.writeString(this.actionDetails);
            dest.writeString(this.shareurl);
            // flags is passed on so the nested parts are written under the same flags as this
            // object.
            dest.writeParcelable(this.fromModel, flags);
            dest.writeTypedList(this.toModels);
            dest.writeParcelable(this.driverModel, flags);
            dest.writeParcelable(this.companyModel, flags);
        }

        /**
         * Declared because adding the Parcel constructor removes Java's implicit default
         * constructor, and objects made without a Parcel need one.
         */
        public ListBean() {
        }

        /**
         * Called by CREATOR; reads each value in writeToParcel's order, so the first int read is
         * type and the first double read is money.
         */
        protected ListBean(Parcel in) {
            this.oid = in.readString();
            this.type = in.readInt();
            this.status = in.readInt();
            this.mode = in.readInt();
            this.isComplete = in.readInt();
            this.longSwitch = in.readInt();
            this.isAppraise = in.readInt();
            this.insurance = in.readInt();
            this.switchSurance = in.readInt();
            this.offerNum = in.readInt();
            this.money = in.readDouble();
            this.shipperMoney = in.readDouble();
            this.driverInfoMoney = in.readDouble();
            this.shipperInfoMoney = in.readString();
            this.latePickTimeString = in.readString();
            this.lastTime = in.readLong();
            this.goodsNewDetails = in.readString();
            this.carDetails = in.readString();
            this.actionDetails = in.readString();
            this.shareurl = in.readString();
            // Each nested class's loader is passed so readParcelable can load the class named by
            // writeParcelable and find its CREATOR.
            this.fromModel = in.readParcelable(FromModelBean.class.getClassLoader());
            // Needs the CREATOR rather than a class loader, because writeTypedList writes no class
            // names, only the item count and each item's fields.
            this.toModels = in.createTypedArrayList(ToModelsBean.CREATOR);
            this.driverModel = in.readParcelable(DriverModelBean.class.getClassLoader());
            this.companyModel = in.readParcelable(CompanyModelBean.class.getClassLoader());
        }

        /**
         * Android looks up this public static field named CREATOR to rebuild a ListBean from a
         * Parcel; newArray returns an array of the given size with every slot null.
         */
        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        /**
         * Pickup address; fromSsq is "province,city,district".
         */
        public static class FromModelBean implements Parcelable {

            private String fromSsq;
            private String fromLocation;
            private String fromAddress;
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

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes four strings in field order, fromSsq, fromLocation, fromAddress, fromIphone,
             * matching the reads below; a null string comes back as null.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.fromSsq);
                dest.writeString(this.fromLocation);
                dest.writeString(this.fromAddress);
                dest.writeString(this.fromIphone);
            }

            /**
             * Public so objects can be made without a Parcel; the Parcel constructor below is for
             * CREATOR.
             */
            public FromModelBean() {
            }

            protected FromModelBean(Parcel in) {
                this.fromSsq = in.readString();
                this.fromLocation = in.readString();
                this.fromAddress = in.readString();
                this.fromIphone = in.readString();
            }

            /**
             * readParcelable in ListBean's Parcel constructor reaches this creator to rebuild the
             * pickup address.
             */
            public static final Parcelable.Creator<FromModelBean> CREATOR = new Parcelable.Creator<FromModelBean>() {
                @Override
                public FromModelBean createFromParcel(Parcel source) {
                    return new FromModelBean(source);
                }

                @Override
                public FromModelBean[] newArray(int size) {
                    return new FromModelBean[size];
                }
            };
        }

        /**
         * One delivery address; toSsq is "province,city,district".
         */
        public static class ToModelsBean implements Parcelable {

            /**
             * Same four-string layout as FromModelBean with to in place of from, but the classes
             * are separate, so a change to one's parcel order must be made in that class alone.
             */
            private String toSsq;
            private String toLocation;
            private String toAddress;
            private String toIphone;

            public String getToSsq() {
                return toSsq;
            }

            public String getToLocation() {
                return toLocation;
            }

            public String getToAddress() {
                return toAddress;
            }

            public String getToIphone() {
                return toIphone;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The order here must match the Parcel constructor: toSsq, toLocation, toAddress,
             * toIphone.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.toSsq);
                dest.writeString(this.toLocation);
                dest.writeString(this.toAddress);
                dest.writeString(this.toIphone);
            }

            public ToModelsBean() {
            }

            protected ToModelsBean(Parcel in) {
                this.toSsq = in.readString();
                this.toLocation = in.readString();
                this.toAddress = in.readString();
                this.toIphone = in.readString();
            }

            /**
             * ListBean's Parcel constructor passes this CREATOR to createTypedArrayList, so it
             * must keep building ToModelsBean from a Parcel.
             */
            public static final Parcelable.Creator<ToModelsBean> CREATOR = new Parcelable.Creator<ToModelsBean>() {
                @Override
                public ToModelsBean createFromParcel(Parcel source) {
                    return new ToModelsBean(source);
                }

                @Override
                public ToModelsBean[] newArray(int size) {
                    return new ToModelsBean[size];
                }
            };
        }

        /**
         * The driver who took the order; driver is the phone number.
         */
        public static class DriverModelBean implements Parcelable {

            private String nickname;
            private String face;
            private String carName;
            /**
             * params and carLicense exist in this driver model but not in OrderBean's.
             */
            private String params;
            private String carLicense;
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

            public String getParams() {
                return params;
            }

            public String getCarLicense() {
                return carLicense;
            }

            public String getDriver() {
                return driver;
            }

            public String getRongcloudId() {
                return rongcloudId;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Seven strings in field order; the Parcel constructor reads them in that same order,
             * so swapping two writes, for example nickname and face, would swap those values when
             * the driver is rebuilt.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.nickname);
                dest.writeString(this.face);
                dest.writeString(this.carName);
                dest.writeString(this.params);
                dest.writeString(this.carLicense);
                dest.writeString(this.driver);
                dest.writeString(this.rongcloudId);
            }

            public DriverModelBean() {
            }

            protected DriverModelBean(Parcel in) {
                this.nickname = in.readString();
                this.face = in.readString();
                this.carName = in.readString();
                this.params = in.readString();
                this.carLicense = in.readString();
                this.driver = in.readString();
                this.rongcloudId = in.readString();
            }

            public static final Parcelable.Creator<DriverModelBean> CREATOR = new Parcelable.Creator<DriverModelBean>() {
                @Override
                public DriverModelBean createFromParcel(Parcel source) {
                    return new DriverModelBean(source);
                }

                @Override
                public DriverModelBean[] newArray(int size) {
                    return new DriverModelBean[size];
                }
            };
        }

        /**
         * The line company that took the order.
         */
        public static class CompanyModelBean implements Parcelable {

            private String nickname;
            private String face;
            private String account;
            /**
             * rongcloudId is present here but not in OrderBean's company model.
             */
            private String rongcloudId;

            public String getNickname() {
                return nickname;
            }

            public String getFace() {
                return face;
            }

            public String getAccount() {
                return account;
            }

            public String getRongcloudId() {
                return rongcloudId;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes four strings; the constructor below reads nickname, face, account and
             * rongcloudId in the same order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.nickname);
                dest.writeString(this.face);
                dest.writeString(this.account);
                dest.writeString(this.rongcloudId);
            }

            public CompanyModelBean() {
            }

            protected CompanyModelBean(Parcel in) {
                this.nickname = in.readString();
                this.face = in.readString();
                this.account = in.readString();
                this.rongcloudId = in.readString();
            }

            /**
             * readParcelable reaches this creator through the class loader passed in ListBean's
             * Parcel constructor.
             */
            public static final Parcelable.Creator<CompanyModelBean> CREATOR = new Parcelable.Creator<CompanyModelBean>() {
                @Override
                public CompanyModelBean createFromParcel(Parcel source) {
                    return new CompanyModelBean(source);
                }

                @Override
                public CompanyModelBean[] newArray(int size) {
                    return new CompanyModelBean[size];
                }
            };
        }
    }
}
