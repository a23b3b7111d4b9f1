/*
 * Carries a selected tag with detail text, two image strings and a list of TagsBaseBean items as a
 * Parcelable. Its fields are package-private, so code in the same package can read and write them
 * without the accessors. Unlike TagBean, the list is parceled with writeTypedList and
 * createTypedArrayList, which store no per-item class name and rebuild every element through
 * TagsBaseBean.CREATOR.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagsSelectBean implements Parcelable{

    String tag;
    String detail;
    String img1;
    String img2;

    List<TagsBaseBean> tags;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public List<TagsBaseBean> getTags() {
        return tags;
    }

    public void setTags(List<TagsBaseBean> tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeString(this.detail);
        dest.writeString(this.img1);
        dest.writeString(this.img2);
        // writeTypedList writes no class names, so every element, whatever subclass it was, is
        // read back by TagsBaseBean.CREATOR.
        dest.writeTypedList(this.tags);
    }

    public TagsSelectBean() {
    }

    protected TagsSelectBean(Parcel in) {
        this.tag = in.readString();
        this.detail = in.readString();
        this.img1 = in.readString();
        this.img2 = in.readString();
        // createTypedArrayList returns a new list, or null when a null list was written, so tags
        // may be null after unparceling.
        this.tags = in.createTypedArrayList(TagsBaseBean.CREATOR);
    }

    public static final Parcelable.Creator<TagsSelectBean> CREATOR = new Parcelable.Creator<TagsSelectBean>() {
        @Override
        public TagsSelectBean createFromParcel(Parcel source) {
            return new TagsSelectBean(source);
        }

        @Override
        public TagsSelectBean[] newArray(int size) {
            return new TagsSelectBean[size];
        }
    };
}
