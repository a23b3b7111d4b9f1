package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The delivery districts picked for a special-car order: city, adcode, the short tag and the full
 * text shown on the address row, and the extra detail typed by the user. writeToParcel and the
 * Parcel constructor keep the same field order.
 */
public class DistrictSelectBean implements Parcelable {

    private String city;
    private String adCode;
    private String tag;
    private String tagDetail;
    private String detail;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagDetail() {
        return tagDetail;
    }

    public void setTagDetail(String tagDetail) {
        this.tagDetail = tagDetail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.adCode);
        dest.writeString(this.tag);
        dest.writeString(this.tagDetail);
        dest.writeString(this.detail);
    }

    public DistrictSelectBean() {
    }

    protected DistrictSelectBean(Parcel in) {
        this.city = in.readString();
        this.adCode = in.readString();
        this.tag = in.readString();
        this.tagDetail = in.readString();
        this.detail = in.readString();
    }

    public static final Parcelable.Creator<DistrictSelectBean> CREATOR = new Parcelable.Creator<DistrictSelectBean>() {
        @Override
        public DistrictSelectBean createFromParcel(Parcel source) {
            return new DistrictSelectBean(source);
        }

        @Override
        public DistrictSelectBean[] newArray(int size) {
            return new DistrictSelectBean[size];
        }
    };
}
