package com.renbevia.tnpd.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.renbevia.tnpd.bean.RechargeBean;
import com.renbevia.tnpd.service.WxPayService;

/**
 * WeChat payment of the server's recharge order (the new generation's RechargeBean). The payment
 * itself is {@link WxPayService}'s, fed the order's WeChat fields (appid, partnerid, prepayid,
 * noncestr, timestamp, package, sign) under their JSON names. The outcome comes back through
 * wxapi/WXPayEntryActivity.
 */
public class WxPay {
    private final WxPayService wxPayService;

    public WxPay(Activity activity, RechargeBean bean) {
        wxPayService = new WxPayService(JSON.parseObject(new Gson().toJson(bean)), activity);
    }

    public void sendPayReq() {
        wxPayService.sendPayReq();
    }
}
