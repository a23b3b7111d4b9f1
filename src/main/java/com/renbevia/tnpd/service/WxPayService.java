/*
 * Turns a server-built prepay JSON object into a WeChat SDK PayReq and hands it to WeChat. The
 * constructor reads the fields, registers the app ID and fills the request, so sendPayReq can be
 * called straight after construction, as AccountChargeActivity does. The payment outcome is not
 * returned through this class.
 */
package com.renbevia.tnpd.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayService {

	private String prepay_id; // 预付款订单的ID
	private String partnerid; // 商家在微信支付平台上的ID
	private String nonceStr; // 随机字符串
	private String app_id; // 应用下的ID
	private String packageValue; // 扩展字符串
	private String timestamp; // 时间戳
	private String totalPay; // 支付金额
	private String sign; // 签名

	IWXAPI msgApi;
	PayReq req;

	/**
	 * Each key is read with fastjson getString, so a missing key leaves null in the request
	 * instead of throwing.
	 */
	public WxPayService(JSONObject obj, Context context) {

		msgApi = WXAPIFactory.createWXAPI(context, null);
		req = new PayReq();

		prepay_id = obj.getString("prepayid");
		partnerid = obj.getString("partnerid");
		nonceStr = obj.getString("noncestr");
		app_id = obj.getString("appid");
		packageValue = obj.getString("package");
		timestamp = obj.getString("timestamp");
		totalPay = obj.getString("total_fee");
		sign = obj.getString("sign");

		// The app must be registered with the SDK before any request is sent; the ID comes from
		// the server response, not from local config.
		msgApi.registerApp(app_id);
		genPayReq();
	}

	private void genPayReq() {
		req.appId = app_id;
		req.partnerId = partnerid;
		req.prepayId = prepay_id;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.sign = sign;

	}

	public void sendPayReq() {
		// Registers the same ID again right before sending.
		msgApi.registerApp(app_id);
		msgApi.sendReq(req);
	}
}
