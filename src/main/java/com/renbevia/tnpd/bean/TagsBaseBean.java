package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A selectable tag of a demand group (goods, packing, car, demand ...); tags the user added by hand
 * have code 0. Sent back in requests as it stands ({code, name, select}). Parcelable with one
 * creator for this class and its subclasses TagBean.DemandBean.TagsBean/TagsHandBean; writeToParcel
 * and the Parcel constructor keep the same field order.
 */
public class TagsBaseBean implements Parcelable {

    private int code;
    private String name;
    private boolean select;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.name);
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
    }

    public TagsBaseBean() {
    }

    protected TagsBaseBean(Parcel in) {
        this.code = in.readInt();
        this.name = in.readString();
        this.select = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TagsBaseBean> CREATOR = new Parcelable.Creator<TagsBaseBean>() {
        @Override
        public TagsBaseBean createFromParcel(Parcel source) {
            return new TagsBaseBean(source);
        }

        @Override
        public TagsBaseBean[] newArray(int size) {
            return new TagsBaseBean[size];
        }
    };
}
