package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * The express companies that serve the area.
 */
public class EmsBean {

    private List<EmsVosBean> emsVos;

    public List<EmsVosBean> getEmsVos() {
        return emsVos;
    }

    /**
     * One express company, its price and whether the user picked it.
     */
    public static class EmsVosBean {

        private int eid;
        private String name;
        private String icon;
        private double price;
        private boolean check;

        public int getEid() {
            return eid;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public double getPrice() {
            return price;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
