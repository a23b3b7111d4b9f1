package com.renbevia.tnpd.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.renbevia.tnpd.util.PathConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Alipay payment: builds the order string from the server's order and runs the Alipay payment on
 * a worker thread; the result string goes to the caller's Handler as what 1 (parse it with
 * {@link PayResult}).
 */
public class PayService {
    /** what of the result message. */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The order string of the server's recharge order: its partner, seller_id, out_trade_no,
     * subject, body and total_fee, this app's notify URL, and the signature the server made
     * (sign), which the app does not make itself.
     */
    public String getOrderInfo(JSONObject order) {
        StringBuilder orderInfo = new StringBuilder();
        orderInfo.append("partner=\"").append(order.getString("partner")).append('"');
        orderInfo.append("&seller_id=\"").append(order.getString("seller_id")).append('"');
        orderInfo.append("&out_trade_no=\"").append(order.getString("out_trade_no")).append('"');
        orderInfo.append("&subject=\"").append(order.getString("subject")).append('"');
        orderInfo.append("&body=\"").append(order.getString("body")).append('"');
        orderInfo.append("&total_fee=\"").append(order.getString("total_fee")).append('"');
        orderInfo.append("&notify_url=\"").append(PathConfig.ALIPAY_NOTIFY_URL_PATH).append('"');
        orderInfo.append("&service=\"mobile.securitypay.pay\"");
        orderInfo.append("&payment_type=\"1\"");
        orderInfo.append("&_input_charset=\"utf-8\"");
        orderInfo.append("&it_b_pay=\"30m\"");
        String sign = order.getString("sign");
        if (sign != null) {
            try {
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            orderInfo.append("&sign=\"").append(sign).append('"');
            orderInfo.append("&sign_type=\"RSA\"");
        }
        return orderInfo.toString();
    }

    /**
     * Pays orderInfo with Alipay; the payment blocks, so it runs on a worker thread and its result
     * string is sent to handler as what 1.
     */
    public void pay(final Activity activity, final Handler handler, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
