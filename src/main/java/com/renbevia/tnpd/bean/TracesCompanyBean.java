package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Express tracking of a waybill.
 */
public class TracesCompanyBean {

    private List<EmsTracesCompanyBean> emsTracesCompany;

    public List<EmsTracesCompanyBean> getEmsTracesCompany() {
        return emsTracesCompany;
    }

    /**
     * One tracking step: when ("date time") and where.
     */
    public static class EmsTracesCompanyBean {

        private String acceptTime;
        private String acceptStation;

        public String getAcceptTime() {
            return acceptTime;
        }

        public String getAcceptStation() {
            return acceptStation;
        }
    }
}
