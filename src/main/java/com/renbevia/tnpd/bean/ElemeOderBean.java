/*
 * Holds a page of takeaway orders with its page number and page count. Each ListBean is read-only
 * and groups the order's id, customer, delivery time, receiver, pickup and delivery addresses,
 * goods lines and amount. The addresses and goods sit in small nested classes that each expose a
 * single string.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * A page of takeaway-platform orders waiting to be sent.
 */
public class ElemeOderBean {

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
     * One takeaway order; deliverTime is in milliseconds.
     */
    public static class ListBean {

        private String eid;
        private String surname;
        /**
         * Held as a long because millisecond epoch values exceed the int range.
         */
        private long deliverTime;
        private String toName;
        private String toIphone;
        /**
         * fromModel and toModel are separate wrapper objects, so reading an address takes two
         * steps that may each be null, as in getToModel().getToLocation().
         */
        private FromModelBean fromModel;
        private ToModelBean toModel;
        /**
         * Left null if never filled, since no empty default list is created.
         */
        private List<GoodsBean> goods;
        /**
         * Amount kept as text; nothing here parses it into a number.
         */
        private String elemeMoney;
        // 1 for a plain takeaway order, 2 for a booked one.
        private int isBook;

        public String getEid() {
            return eid;
        }

        public String getSurname() {
            return surname;
        }

        public long getDeliverTime() {
            return deliverTime;
        }

        public String getToName() {
            return toName;
        }

        public String getToIphone() {
            return toIphone;
        }

        public FromModelBean getFromModel() {
            return fromModel;
        }

        public ToModelBean getToModel() {
            return toModel;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public String getElemeMoney() {
            return elemeMoney;
        }

        public int getIsBook() {
            return isBook;
        }

        /**
         * Pickup address.
         */
        public static class FromModelBean {

            private String fromLocation;

            public String getFromLocation() {
                return fromLocation;
            }
        }

        /**
         * Delivery address.
         */
        public static class ToModelBean {

            private String toLocation;

            public String getToLocation() {
                return toLocation;
            }
        }

        /**
         * One goods line.
         */
        public static class GoodsBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
