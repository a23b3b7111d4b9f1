/*
 * Parcelable snapshot of an order: identifiers, a location, timing and counting values, three
 * balance amounts and a list of coordinate-and-icon entries, each a TuniaoBean. writeToParcel
 * flattens the scalars in a fixed order and then the list. The protected Parcel constructor reads
 * them back in exactly that order, with TuniaoBean.CREATOR rebuilding each list element. Any field
 * added to one side must be added at the same position and with the same type on the other.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SendOrderBean implements Parcelable {

    private int areaCode;
    private String oid;
    /**
     * Longitude and latitude are separate doubles with no range check, and each is parcelled with
     * writeDouble.
     */
    private double lng;
    private double lat;
    private String tuniaoIcon;
    private int pushCount;
    /**
     * A long, so it must be written with writeLong and read with readLong; reading it as an int
     * would shift every later field.
     */
    private long lastTime;
    private int serviceId;
    private int moduleId;
    private double availableBalance;    //账户可用余额
    private double differenceBalance;   //补足金额
    /**
     * Each of the three balance amounts is set on its own; this class computes none of them from
     * the others.
     */
    private double paymentBalance;

    public double getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public double getDifferenceBalance() {
        return differenceBalance;
    }

    public void setDifferenceBalance(double differenceBalance) {
        this.differenceBalance = differenceBalance;
    }

    public double getPaymentBalance() {
        return paymentBalance;
    }

    public void setPaymentBalance(double paymentBalance) {
        this.paymentBalance = paymentBalance;
    }


    /**
     * Declared after the balance accessors but parcelled after every scalar field, so its position
     * in the parcel is last regardless of where it sits in the class.
     */
    private List<TuniaoBean> tuniao;

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getTuniaoIcon() {
        return tuniaoIcon;
    }

    public void setTuniaoIcon(String tuniaoIcon) {
        this.tuniaoIcon = tuniaoIcon;
    }

    public int getPushCount() {
        return pushCount;
    }

    public void setPushCount(int pushCount) {
        this.pushCount = pushCount;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public List<TuniaoBean> getTuniao() {
        return tuniao;
    }

    public void setTuniao(List<TuniaoBean> tuniao) {
        this.tuniao = tuniao;
    }


    public SendOrderBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.areaCode);
        dest.writeString(this.oid);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeString(this.tuniaoIcon);
        dest.writeInt(this.pushCount);
        dest.writeLong(this.lastTime);
        dest.writeInt(this.serviceId);
        dest.writeInt(this.moduleId);
        dest.writeDouble(this.availableBalance);
        dest.writeDouble(this.differenceBalance);
        dest.writeDouble(this.paymentBalance);
        // writeTypedList writes each element's fields without a class name, so the reader must
        // name the element type itself, here through TuniaoBean.CREATOR; a null list is written as
        // a negative length.
        dest.writeTypedList(this.tuniao);
    }

    protected SendOrderBean(Parcel in) {
        this.areaCode = in.readInt();
        this.oid = in.readString();
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.tuniaoIcon = in.readString();
        this.pushCount = in.readInt();
        this.lastTime = in.readLong();
        this.serviceId = in.readInt();
        this.moduleId = in.readInt();
        this.availableBalance = in.readDouble();
        this.differenceBalance = in.readDouble();
        this.paymentBalance = in.readDouble();
        // createTypedArrayList returns null for a list written as null, so, unlike the readList
        // calls in the other beans, a null tuniao survives the round trip.
        this.tuniao = in.createTypedArrayList(TuniaoBean.CREATOR);
    }

    /**
     * Android finds this field by the exact name CREATOR when it rebuilds a SendOrderBean from a
     * Parcel.
     */
    public static final Creator<SendOrderBean> CREATOR = new Creator<SendOrderBean>() {
        @Override
        public SendOrderBean createFromParcel(Parcel source) {
            return new SendOrderBean(source);
        }

        @Override
        public SendOrderBean[] newArray(int size) {
            return new SendOrderBean[size];
        }
    };



    /**
     * One entry of the tuniao list, parcelled as two doubles and then a string.
     */
    public static class TuniaoBean implements Parcelable {
        private double lng;
        private double lat;
        private String tuniaoIcon;

        public String getTuniaoIcon() {
            return tuniaoIcon;
        }

        public void setTuniaoIcon(String tuniaoIcon) {
            this.tuniaoIcon = tuniaoIcon;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }


        public TuniaoBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as lng, lat, then the icon; the constructor below reads in the same order,
            // so swapping lng and lat on one side alone would silently exchange the coordinates.
            dest.writeDouble(this.lng);
            dest.writeDouble(this.lat);
            dest.writeString(this.tuniaoIcon);
        }

        protected TuniaoBean(Parcel in) {
            this.lng = in.readDouble();
            this.lat = in.readDouble();
            this.tuniaoIcon = in.readString();
        }

        public static final Creator<TuniaoBean> CREATOR = new Creator<TuniaoBean>() {
            @Override
            public TuniaoBean createFromParcel(Parcel source) {
                return new TuniaoBean(source);
            }

            @Override
            public TuniaoBean[] newArray(int size) {
                return new TuniaoBean[size];
            }
        };
    }
}
