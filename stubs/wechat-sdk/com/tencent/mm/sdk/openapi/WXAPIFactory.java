/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (the old SDK jar isn't served): makes an IWXAPI
 * that hands each call on to the served WeChat OpenSDK (com.tencent.mm.opensdk), copying a PayReq
 * into the OpenSDK's PayReq. Without the WeChat app the OpenSDK answers false, and nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new OpenApi(com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId));
    }

    /** The old interface over the OpenSDK's. */
    private static class OpenApi implements IWXAPI {
        private final com.tencent.mm.opensdk.openapi.IWXAPI api;

        OpenApi(com.tencent.mm.opensdk.openapi.IWXAPI api) {
            this.api = api;
        }

        @Override
        public boolean registerApp(String appId) {
            return api.registerApp(appId);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            com.tencent.mm.opensdk.modelpay.PayReq open = new com.tencent.mm.opensdk.modelpay.PayReq();
            open.appId = pay.appId;
            open.partnerId = pay.partnerId;
            open.prepayId = pay.prepayId;
            open.packageValue = pay.packageValue;
            open.nonceStr = pay.nonceStr;
            open.timeStamp = pay.timeStamp;
            open.sign = pay.sign;
            return api.sendReq(open);
        }
    }
}
