/*
 * Holds the WeChat app id that AppRegister registers with the SDK.
 */
package com.renbevia.tnpd.wxapi;

/*
* 微信appId
* */
public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
