/*
 * Parcelable tree of modules and their services: MainBean holds a list of ModellistBean, and each
 * ModellistBean holds a list of ChildrenBean. Writing the root calls writeList, which writes each
 * module through its own writeToParcel, and that in turn writes its children the same way. Reading
 * mirrors this through the protected Parcel constructors and readList, with each level supplying
 * the next level's class loader. Every writer and its matching constructor must touch fields in
 * the same order and with the same types, or all later values are read from the wrong positions.
 */
package com.renbevia.tnpd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MainBean implements Parcelable {


    /**
     * Null on a fresh bean; after a round trip through a Parcel it is never null, since the Parcel
     * constructor always allocates a list.
     */
    private List<ModellistBean> modellist;

    public List<ModellistBean> getModellist() {
        return modellist;
    }

    public void setModellist(List<ModellistBean> modellist) {
        this.modellist = modellist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written with its class name, so unparcelling needs a class loader that
        // can see ModellistBean.
        dest.writeList(this.modellist);
    }

    public MainBean() {
    }

    protected MainBean(Parcel in) {
        // readList fills an existing list and does not create one, so the ArrayList has to be
        // created before the call.
        this.modellist = new ArrayList<ModellistBean>();
        in.readList(this.modellist, ModellistBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero tells Android the object holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it rebuilds a MainBean
     * from a Parcel.
     */
    public static final Parcelable.Creator<MainBean> CREATOR = new Parcelable.Creator<MainBean>() {
        @Override
        public MainBean createFromParcel(Parcel source) {
            return new MainBean(source);
        }

        @Override
        public MainBean[] newArray(int size) {
            return new MainBean[size];
        }
    };

    public static class ModellistBean implements Parcelable {

        private int moduleId;
        private String icon;
        private String name;
        private List<ChildrenBean> children;

        public int getModuleId() {
            return moduleId;
        }

        public void setModuleId(int moduleId) {
            this.moduleId = moduleId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.moduleId);
            dest.writeString(this.icon);
            dest.writeString(this.name);
            // The children list is written last, after the three scalar fields, and the
            // constructor reads it last too.
            dest.writeList(this.children);
        }

        public ModellistBean() {
        }

        protected ModellistBean(Parcel in) {
            this.moduleId = in.readInt();
            this.icon = in.readString();
            this.name = in.readString();
            // As at the top level, a null children list written by writeToParcel is read back as
            // an empty list.
            this.children = new ArrayList<ChildrenBean>();
            in.readList(this.children, ChildrenBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ModellistBean> CREATOR = new Parcelable.Creator<ModellistBean>() {
            @Override
            public ModellistBean createFromParcel(Parcel source) {
                return new ModellistBean(source);
            }

            @Override
            public ModellistBean[] newArray(int size) {
                return new ModellistBean[size];
            }
        };

        public static class ChildrenBean implements Parcelable {

            private int serviceId;
            private String name;
            private int oneKey;
            private String icon;
            private String param;
            /**
             * currentSwitch and expectSwitch are independent ints; nothing in this class keeps
             * them equal or compares them.
             */
            private int currentSwitch;
            private int expectSwitch;
            private int isEleme;

            public int getIsEleme() {
                return isEleme;
            }

            public void setIsEleme(int isEleme) {
                this.isEleme = isEleme;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getParam() {
                return param;
            }

            public void setParam(String param) {
                this.param = param;
            }

            public int getCurrentSwitch() {
                return currentSwitch;
            }

            public void setCurrentSwitch(int currentSwitch) {
                this.currentSwitch = currentSwitch;
            }

            public int getExpectSwitch() {
                return expectSwitch;
            }

            public void setExpectSwitch(int expectSwitch) {
                this.expectSwitch = expectSwitch;
            }

            public int getOneKey() {
                return oneKey;
            }

            public void setOneKey(int oneKey) {
                this.oneKey = oneKey;
            }


            public int getServiceId() {
                return serviceId;
            }

            public void setServiceId(int serviceId) {
                this.serviceId = serviceId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order matches the field declarations, not the getter order: serviceId,
                // name, oneKey, icon, param, the two switch values, then isEleme. The constructor
                // below must follow this same sequence.
                dest.writeInt(this.serviceId);
                dest.writeString(this.name);
                dest.writeInt(this.oneKey);
                dest.writeString(this.icon);
                dest.writeString(this.param);
                dest.writeInt(this.currentSwitch);
                dest.writeInt(this.expectSwitch);
                dest.writeInt(this.isEleme);
            }

            public ChildrenBean() {
            }

            /**
             * Reads back in the exact order written above; swapping two int reads, such as the
             * switch values, would compile and run yet silently exchange their contents.
             */
            protected ChildrenBean(Parcel in) {
                this.serviceId = in.readInt();
                this.name = in.readString();
                this.oneKey = in.readInt();
                this.icon = in.readString();
                this.param = in.readString();
                this.currentSwitch = in.readInt();
                this.expectSwitch = in.readInt();
                this.isEleme = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Parcelable.Creator<ChildrenBean> CREATOR = new Parcelable.Creator<ChildrenBean>() {
                @Override
                public ChildrenBean createFromParcel(Parcel source) {
                    return new ChildrenBean(source);
                }

                @Override
                public ChildrenBean[] newArray(int size) {
                    // Returns an array of the requested size with every slot null.
                    return new ChildrenBean[size];
                }
            };
        }
    }
}
