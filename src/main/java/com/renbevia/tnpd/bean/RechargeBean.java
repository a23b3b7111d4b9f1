package com.renbevia.tnpd.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Payment order returned for a top-up or an order payment: the Alipay order string, or the WeChat
 * pay parameters (the server signs them; nothing is computed here).
 */
public class RechargeBean {

    private String alipay_str;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    // "package" is a Java keyword, so the field is renamed.
    @SerializedName("package")
    private String packageValue;
    private String sign;

    public String getAlipay_str() {
        return alipay_str;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
