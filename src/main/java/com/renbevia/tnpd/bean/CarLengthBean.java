/*
 * Parcelable container for a list of car entries, each of which is itself Parcelable, with an int
 * id, two strings and a selection flag. The outer writeToParcel writes the list element by
 * element, and each element is flattened by BaseCarsBean.writeToParcel. The Parcel constructor
 * rebuilds the list through readList, which finds BaseCarsBean through its class loader. Field
 * order in each writer must match its reader exactly.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CarLengthBean implements Parcelable {

    private List<BaseCarsBean> baseCars;



    public List<BaseCarsBean> getBaseCars() {
        return baseCars;
    }

    public void setBaseCars(List<BaseCarsBean> baseCars) {
        this.baseCars = baseCars;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList records each element's class along with its data, and writes a null list as a
        // negative length.
        dest.writeList(this.baseCars);
    }

    public CarLengthBean() {
    }

    protected CarLengthBean(Parcel in) {
        // readList only appends, so the list must exist first; a null list written on the other
        // side therefore comes back as an empty list rather than null.
        this.baseCars = new ArrayList<BaseCarsBean>();
        in.readList(this.baseCars, BaseCarsBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CarLengthBean> CREATOR = new Creator<CarLengthBean>() {
        @Override
        public CarLengthBean createFromParcel(Parcel source) {
            return new CarLengthBean(source);
        }

        @Override
        public CarLengthBean[] newArray(int size) {
            return new CarLengthBean[size];
        }
    };

    public static class BaseCarsBean implements Parcelable {

        private int id;
        private String carName;
        private String params;
        /**
         * Carried through the parcel as a single byte, 1 for true and 0 for false.
         */
        private boolean select;

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCarName() {
            return carName;
        }

        public void setCarName(String carName) {
            this.carName = carName;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public BaseCarsBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.carName);
            dest.writeString(this.params);
            dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        }

        protected BaseCarsBean(Parcel in) {
            this.id = in.readInt();
            this.carName = in.readString();
            this.params = in.readString();
            // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
            this.select = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BaseCarsBean> CREATOR = new Creator<BaseCarsBean>() {
            @Override
            public BaseCarsBean createFromParcel(Parcel source) {
                return new BaseCarsBean(source);
            }

            @Override
            public BaseCarsBean[] newArray(int size) {
                return new BaseCarsBean[size];
            }
        };
    }
}
