/*
 * Starts an Alipay payment for an order string made by the server and reports the outcome.
 * payStart hands the string and a main-looper Handler to PayService, which pays on a worker thread
 * and sends the raw result back. The Handler parses that result with PayResult and shows a toast
 * for the status. It calls the listener only on status 9000, so the listener must be set before
 * the result arrives.
 */
package com.renbevia.tnpd.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renbevia.tnpd.service.PayResult;
import com.renbevia.tnpd.service.PayService;

/**
 * Alipay payment of an order string the server made (the new generation's alipay_str). The
 * payment itself is {@link PayService}'s; the listener hears of a completed payment only.
 */
public class ZfbPay {
    private final Activity activity;
    private final String orderString;
    private PayResultListener payResultListener;

    /**
     * This is built on the main looper so the toasts and the listener run on the UI thread, even
     * though PayService sends the message from its worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            PayResult payResult = new PayResult((String) msg.obj);
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                if (payResultListener != null) {
                    payResultListener.onResult();
                }
            } else if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    public ZfbPay(Activity activity, String orderString) {
        this.activity = activity;
        this.orderString = orderString;
    }

    public void setPayResultListener(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    public void payStart() {
        new PayService().pay(activity, handler, orderString);
    }

    public interface PayResultListener {
        void onResult();
    }
}
