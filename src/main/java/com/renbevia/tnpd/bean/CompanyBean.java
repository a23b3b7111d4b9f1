/*
 * Holds one page of company results: a list of ListBean entries, the page number and the page
 * count. Each ListBean carries one company's profile, location and quoted price, plus two fields
 * the client changes, the collected flag and the check flag. A ListBean can be flattened into a
 * Parcel and rebuilt from it. The Parcel is written and read in one fixed field sequence, so any
 * field added to ListBean must go into writeToParcel and the Parcel constructor at the same
 * position.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of companies (line offers or collected companies).
 */
public class CompanyBean {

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
     * One company. Parcelable, because the offer list hands the chosen one to the confirm screen;
     * writeToParcel and the Parcel constructor keep the same field order.
     */
    public static class ListBean implements Parcelable {

        private int id;
        private String account;
        private String nickname;
        private String face;
        private double score;
        private String enterpriseLoaction;
        private double lat;
        private double lng;
        private String price;
        // 2 when the user has collected the company, 1 when not.
        private int isCollection;
        /**
         * Selection mark set through setCheck. It is parceled too, so a receiving screen sees
         * whether the entry was checked.
         */
        private boolean check;

        public int getId() {
            return id;
        }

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

        public String getEnterpriseLoaction() {
            return enterpriseLoaction;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getPrice() {
            return price;
        }

        public int getIsCollection() {
            return isCollection;
        }

        /**
         * Lets the collected state change in place, for example from 1 to 2, without building a
         * new entry.
         */
        public void setIsCollection(int isCollection) {
            this.isCollection = isCollection;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This sequence is the wire format: id, account, nickname, face, score, location, lat,
            // lng, price, isCollection, check. The constructor below reads by position, so a
            // mismatch would shift every later value into the wrong field.
            dest.writeInt(this.id);
            dest.writeString(this.account);
            dest.writeString(this.nickname);
            dest.writeString(this.face);
            dest.writeDouble(this.score);
            dest.writeString(this.enterpriseLoaction);
            dest.writeDouble(this.lat);
            dest.writeDouble(this.lng);
            dest.writeString(this.price);
            dest.writeInt(this.isCollection);
            // check goes out as a single byte, 1 for true and 0 for false.
            dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        }

        /**
         * Needed because declaring the Parcel constructor removes the implicit no-argument
         * constructor.
         */
        public ListBean() {
        }

        protected ListBean(Parcel in) {
            this.id = in.readInt();
            this.account = in.readString();
            this.nickname = in.readString();
            this.face = in.readString();
            this.score = in.readDouble();
            this.enterpriseLoaction = in.readString();
            this.lat = in.readDouble();
            this.lng = in.readDouble();
            this.price = in.readString();
            this.isCollection = in.readInt();
            // Any non-zero byte reads back as true, which matches the 1 written for a checked
            // entry.
            this.check = in.readByte() != 0;
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild a ListBean from a Parcel.
         * newArray only allocates an array of nulls of the given size.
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
    }
}
