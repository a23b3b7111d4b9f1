/*
 * Parcelable pair of a tag string and a string list, so the pair can be flattened into an Android
 * Parcel and rebuilt. writeToParcel and the Parcel constructor must handle the two fields in the
 * same order, tag first.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CarBean implements Parcelable {

    String tag;
    ArrayList<String> list;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeStringList(this.list);
    }

    public CarBean() {
    }

    protected CarBean(Parcel in) {
        this.tag = in.readString();
        // A null list is written as a negative length, and createStringArrayList turns that back
        // into null, so null survives the round trip.
        this.list = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CarBean> CREATOR = new Parcelable.Creator<CarBean>() {
        @Override
        public CarBean createFromParcel(Parcel source) {
            return new CarBean(source);
        }

        @Override
        public CarBean[] newArray(int size) {
            return new CarBean[size];
        }
    };
}
