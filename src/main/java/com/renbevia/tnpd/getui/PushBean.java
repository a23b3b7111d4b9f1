package com.renbevia.tnpd.getui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push about an order (also the answer of receiptOrder): its kind, the module, the order id and
 * the content, a JSON text whose shape depends on the kind (SendOrderBean or BeiQiangBean).
 * Parcelable for the "order taken" screen; writeToParcel and the Parcel constructor keep the same
 * field order.
 */
public class PushBean implements Parcelable {

    /** The message kind, the waiting screen's message code: 1 the order pushed again, 2 taken. */
    private int type;
    private int moduleId;
    private String oid;
    private String content;

    public int getType() {
        return type;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getOid() {
        return oid;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.moduleId);
        dest.writeString(this.oid);
        dest.writeString(this.content);
    }

    public PushBean() {
    }

    protected PushBean(Parcel in) {
        this.type = in.readInt();
        this.moduleId = in.readInt();
        this.oid = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<PushBean> CREATOR = new Parcelable.Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel source) {
            return new PushBean(source);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
}
