/*
 * Stand-in for the old WeChat SDK's PayReq (the old SDK jar isn't served): a payment request, built
 * from the server's prepay order. IWXAPI.sendReq copies it into the served OpenSDK's PayReq.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    public PayReq() {
    }
}
