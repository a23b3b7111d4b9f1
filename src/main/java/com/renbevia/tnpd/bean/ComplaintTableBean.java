package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * The complaint reasons to choose from.
 */
public class ComplaintTableBean {

    private List<ComplaintTableVOsBean> complaintTableVOs;

    public List<ComplaintTableVOsBean> getComplaintTableVOs() {
        return complaintTableVOs;
    }

    /**
     * One reason and the credit points it costs. The chosen one is sent back as it is, select
     * included.
     */
    public static class ComplaintTableVOsBean {

        private String content;
        private String value;
        private boolean select;

        public String getContent() {
            return content;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
