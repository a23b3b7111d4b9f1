/*
 * Holds a tag group (TagBean) with its list of DemandBean entries, each of which holds two lists
 * of tag items, and lets the whole tree travel between Android components as a Parcelable. Each
 * class writes its fields in a fixed order and reads them back in that same order.
 * Parcel.writeList writes every DemandBean through its own writeToParcel, and readList rebuilds it
 * through DemandBean.CREATOR, found with the class loader passed in. The getters and setters do no
 * checks and make no copies, so lists are stored and returned by reference.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TagBean implements Parcelable{
    private int moduleId;
    private int serviceId;
    private int code;
    private String name;
    /**
     * After unparceling this is a newly created list and never null; an instance built with the
     * no-argument constructor keeps it null until setDemand is called.
     */
    private List<DemandBean> demand;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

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

    public List<DemandBean> getDemand() {
        return demand;
    }

    public void setDemand(List<DemandBean> demand) {
        this.demand = demand;
    }

    /**
     * Being static, it can be created and unparceled without an outer TagBean; readList in
     * TagBean(Parcel) reaches its CREATOR through DemandBean's class loader.
     */
    public static class DemandBean implements Parcelable{

        public static final Creator<DemandBean> CREATOR = new Creator<DemandBean>() {
            @Override
            public DemandBean createFromParcel(Parcel source) {
                return new DemandBean(source);
            }

            @Override
            public DemandBean[] newArray(int size) {
                return new DemandBean[size];
            }
        };

        private int type;
        private int baseID;
        private String name;
        private int choose;
        private int custom;
        private int operation;
        private List<TagsBean> tags;
        /**
         * tags and tagsHand hold different TagsBaseBean subclasses; writeList stores each item's
         * class name, so readList restores each element as the class it was written with.
         */
        private List<TagsHandBean> tagsHand;

        public int getCustom() {
            return custom;
        }

        public void setCustom(int custom) {
            this.custom = custom;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getBaseID() {
            return baseID;
        }

        public void setBaseID(int baseID) {
            this.baseID = baseID;
        }

        public int getChoose() {
            return choose;
        }

        public void setChoose(int choose) {
            this.choose = choose;
        }

        public int getOperation() {
            return operation;
        }

        public void setOperation(int operation) {
            this.operation = operation;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public List<TagsHandBean> getTagsHand() {
            return tagsHand;
        }

        public void setTagsHand(List<TagsHandBean> tagsHand) {
            this.tagsHand = tagsHand;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This sequence must match DemandBean(Parcel) exactly: type, baseID, name, choose,
            // custom, operation, then tags and tagsHand. Adding a field to only one side shifts
            // every later read and gives wrong values.
            dest.writeInt(this.type);
            dest.writeInt(this.baseID);
            dest.writeString(this.name);
            dest.writeInt(this.choose);
            dest.writeInt(this.custom);
            dest.writeInt(this.operation);
            dest.writeList(this.tags);
            dest.writeList(this.tagsHand);
        }

        public DemandBean() {
        }

        protected DemandBean(Parcel in) {
            this.type = in.readInt();
            this.baseID = in.readInt();
            this.name = in.readString();
            this.choose = in.readInt();
            this.custom = in.readInt();
            this.operation = in.readInt();
            // readList fills a list that already exists, so each list is created first; both list
            // fields are non-null once this constructor returns.
            this.tags = new ArrayList<TagsBean>();
            in.readList(this.tags, TagsBean.class.getClassLoader());
            this.tagsHand = new ArrayList<TagsHandBean>();
            in.readList(this.tagsHand, TagsHandBean.class.getClassLoader());
        }

        /**
         * TagsBean and TagsHandBean add no fields or methods, so all of their state comes from
         * TagsBaseBean; the separate types only keep the two lists apart.
         */
        public static class TagsBean extends TagsBaseBean{

        }

        public static class TagsHandBean extends TagsBaseBean{


        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order moduleId, serviceId, code, name, demand must stay in step with TagBean(Parcel)
        // below.
        dest.writeInt(this.moduleId);
        dest.writeInt(this.serviceId);
        dest.writeInt(this.code);
        dest.writeString(this.name);
        dest.writeList(this.demand);
    }

    public TagBean() {
    }

    protected TagBean(Parcel in) {
        this.moduleId = in.readInt();
        this.serviceId = in.readInt();
        this.code = in.readInt();
        this.name = in.readString();
        // The list is created before readList fills it, and DemandBean's loader lets the stored
        // class names of the nested entries be resolved.
        this.demand = new ArrayList<DemandBean>();
        in.readList(this.demand, DemandBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<TagBean> CREATOR = new Parcelable.Creator<TagBean>() {
        @Override
        public TagBean createFromParcel(Parcel source) {
            return new TagBean(source);
        }

        @Override
        public TagBean[] newArray(int size) {
            return new TagBean[size];
        }
    };
}
