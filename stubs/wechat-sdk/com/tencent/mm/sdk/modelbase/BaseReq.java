/*
 * Stand-in for the old WeChat SDK's BaseReq (the old SDK jar isn't served): a request to the WeChat
 * app. IWXAPI.sendReq hands it on as the served OpenSDK's request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
