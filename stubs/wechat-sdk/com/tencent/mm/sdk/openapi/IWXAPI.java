/*
 * Stand-in for the old WeChat SDK's IWXAPI (the old SDK jar isn't served): the link to the WeChat
 * app, made by WXAPIFactory on top of the served OpenSDK.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat is not installed. */
    boolean registerApp(String appId);

    /** Sends the request to WeChat; false when it could not be sent (e.g. no WeChat app). */
    boolean sendReq(BaseReq req);
}
