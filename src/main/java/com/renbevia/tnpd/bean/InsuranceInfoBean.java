package com.renbevia.tnpd.bean;

/**
 * The policy of an insured order; an empty policyUrl means it is still being issued. The images are
 * paths on the file host.
 */
public class InsuranceInfoBean {

    private String policyUrl;
    private String image1;
    private String image2;
    private String image3;

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }
}
