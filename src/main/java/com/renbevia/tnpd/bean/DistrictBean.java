/*
 * Describes a city, its adcode, centre string and districts, in a form the indexablerv list can
 * sort and index and that Android can pass in a Parcel. The IndexableEntity methods route the
 * index field to name, so the library reads and may rewrite name. The library also stores the
 * pinyin it computes in the pinyin field. The nested DistrictsBean list is parceled as a typed
 * list and keeps each district's selected flag. Both classes write and read their fields in one
 * fixed order.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import me.yokeyword.indexablerv.IndexableEntity;

import java.util.List;

/**
 * A city from the bundled district.json (name, adcode, "lng,lat" centre and its districts), also
 * built by hand for the current city. Indexed by name in the city picker, which fills in pinyin,
 * and handed back through an Intent; writeToParcel and the Parcel constructor keep the same field
 * order.
 */
public class DistrictBean implements IndexableEntity, Parcelable {

    private String name;
    private String adcode;
    /**
     * The caller splits this string itself; this class never parses it.
     */
    private String center;
    private List<DistrictsBean> districts;
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public List<DistrictsBean> getDistricts() {
        return districts;
    }

    public String getPinyin() {
        return pinyin;
    }

    /**
     * The letter index is taken from the name.
     */
    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Writing the index field overwrites name, so whatever the library passes here replaces
        // the city name returned by getName.
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        // The only way pinyin gets set; it is read back through getPinyin and travels in the
        // Parcel.
        this.pinyin = pinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.adcode);
        dest.writeString(this.center);
        // writeTypedList writes a length and then each DistrictsBean through its own
        // writeToParcel. A null list is written as a marker that createTypedArrayList reads back
        // as null.
        dest.writeTypedList(this.districts);
        dest.writeString(this.pinyin);
    }

    public DistrictBean() {
    }

    protected DistrictBean(Parcel in) {
        this.name = in.readString();
        this.adcode = in.readString();
        this.center = in.readString();
        // Must use DistrictsBean.CREATOR so each element is rebuilt through the nested Parcel
        // constructor, matching how writeTypedList wrote it.
        this.districts = in.createTypedArrayList(DistrictsBean.CREATOR);
        this.pinyin = in.readString();
    }

    public static final Parcelable.Creator<DistrictBean> CREATOR = new Parcelable.Creator<DistrictBean>() {
        @Override
        public DistrictBean createFromParcel(Parcel source) {
            return new DistrictBean(source);
        }

        @Override
        public DistrictBean[] newArray(int size) {
            return new DistrictBean[size];
        }
    };

    /**
     * One district of the city and whether it is picked.
     */
    public static class DistrictsBean implements Parcelable {

        private String name;
        private boolean select;

        public String getName() {
            return name;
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
            dest.writeString(this.name);
            // select travels as one byte, 1 or 0, and any non-zero byte reads back as true. A
            // picked district therefore stays picked after the trip.
            dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        }

        public DistrictsBean() {
        }

        protected DistrictsBean(Parcel in) {
            this.name = in.readString();
            this.select = in.readByte() != 0;
        }

        public static final Parcelable.Creator<DistrictsBean> CREATOR = new Parcelable.Creator<DistrictsBean>() {
            @Override
            public DistrictsBean createFromParcel(Parcel source) {
                return new DistrictsBean(source);
            }

            @Override
            public DistrictsBean[] newArray(int size) {
                return new DistrictsBean[size];
            }
        };
    }
}
