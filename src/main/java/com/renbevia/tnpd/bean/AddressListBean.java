/*
 * Models the address list returned by the address calls, one AddressBean per entry. An AddressBean
 * is filled by JSON parsing or through its setters, can be copied with clone, and travels between
 * screens as a Parcelable. writeToParcel and the Parcel constructor must move the same thirteen
 * fields in the same order for the copy to arrive intact.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Address list of the collected-address and history calls: {address:[...]}.
 */
public class AddressListBean {

    /**
     * Null when the response has no address key, so callers check it before iterating.
     */
    private List<AddressBean> address;

    public List<AddressBean> getAddress() {
        return address;
    }

    /**
     * One address, both as read from the server and as sent back inside order requests (Gson writes
     * the field names as they stand). Parcelable, because the address pickers hand it back through
     * an Intent; writeToParcel and the Parcel constructor keep the same field order.
     */
    public static class AddressBean implements Cloneable, Parcelable {

        /**
         * Has a getter only, so an id comes from the server data or from a parcel, never from the
         * app's own setters.
         */
        private int id;
        private String name;
        private String phone;
        private String province;
        private String city;
        private String area;
        private String areaCode;
        private String addr1;
        private String addr2;
        /**
         * lat and lng stay 0.0 when the data carries no coordinates.
         */
        private double lat;
        private double lng;
        // 2 marks the default address, 1 any other.
        private int isDefault;
        private String snippet;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAddr1() {
            return addr1;
        }

        public void setAddr1(String addr1) {
            this.addr1 = addr1;
        }

        public String getAddr2() {
            return addr2;
        }

        public void setAddr2(String addr2) {
            this.addr2 = addr2;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public String getSnippet() {
            return snippet;
        }

        public void setSnippet(String snippet) {
            this.snippet = snippet;
        }

        /**
         * A field-by-field copy; every field is a primitive or a String, so nothing is shared.
         */
        @Override
        public AddressBean clone() throws CloneNotSupportedException {
            return (AddressBean) super.clone();
        }

        /**
         * Returns 0 because the bean holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, the eight strings, lat, lng, isDefault and snippet in that order. A field
         * added here must be read at the same place in the Parcel constructor, or every later read
         * shifts onto the wrong value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.phone);
            dest.writeString(this.province);
            dest.writeString(this.city);
            dest.writeString(this.area);
            dest.writeString(this.areaCode);
            dest.writeString(this.addr1);
            dest.writeString(this.addr2);
            dest.writeDouble(this.lat);
            dest.writeDouble(this.lng);
            dest.writeInt(this.isDefault);
            dest.writeString(this.snippet);
        }

        /**
         * Kept because declaring the Parcel constructor removes the implicit one; new addresses
         * are built with it and then filled through the setters.
         */
        public AddressBean() {
        }

        /**
         * Reads the fields back in exactly the order writeToParcel wrote them.
         */
        protected AddressBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.phone = in.readString();
            this.province = in.readString();
            this.city = in.readString();
            this.area = in.readString();
            this.areaCode = in.readString();
            this.addr1 = in.readString();
            this.addr2 = in.readString();
            this.lat = in.readDouble();
            this.lng = in.readDouble();
            this.isDefault = in.readInt();
            this.snippet = in.readString();
        }

        /**
         * Android looks up this public static CREATOR field to rebuild an AddressBean from a
         * Parcel, for example when it comes back through an Intent extra; newArray sizes the array
         * for typed array reads.
         */
        public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {
            @Override
            public AddressBean createFromParcel(Parcel source) {
                return new AddressBean(source);
            }

            @Override
            public AddressBean[] newArray(int size) {
                return new AddressBean[size];
            }
        };
    }
}
