/*
 * Collects a company verification form through setters and carries it between screens as a
 * Parcelable. The setters fill the name, short name, license, phone, address and map point. The
 * Parcel pair then writes and reads those seven fields in one fixed order.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Company verification form filled on the first step and carried to the second one in an Intent.
 * writeToParcel and the Parcel constructor keep the same field order.
 */
public class CompanySendIdentifyBean implements Parcelable {

    private String name;
    private String short_name;
    private String license;
    private String tel;
    private String address;
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * lat and lng have setters but no getters, so they are read back only through the Parcel. Both
     * stay 0.0 if never set.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, short_name, license, tel, address, lat, lng. The Parcel constructor
        // must read the same sequence, or strings and doubles land in the wrong fields.
        dest.writeString(this.name);
        dest.writeString(this.short_name);
        dest.writeString(this.license);
        dest.writeString(this.tel);
        dest.writeString(this.address);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    /**
     * Declared explicitly because the Parcel constructor would otherwise remove the default one,
     * and the form is built empty before its setters run.
     */
    public CompanySendIdentifyBean() {
    }

    protected CompanySendIdentifyBean(Parcel in) {
        this.name = in.readString();
        this.short_name = in.readString();
        this.license = in.readString();
        this.tel = in.readString();
        this.address = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Parcelable.Creator<CompanySendIdentifyBean> CREATOR = new Parcelable.Creator<CompanySendIdentifyBean>() {
        @Override
        public CompanySendIdentifyBean createFromParcel(Parcel source) {
            return new CompanySendIdentifyBean(source);
        }

        @Override
        public CompanySendIdentifyBean[] newArray(int size) {
            return new CompanySendIdentifyBean[size];
        }
    };
}
