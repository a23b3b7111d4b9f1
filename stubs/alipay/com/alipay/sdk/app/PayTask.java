package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service: the SDK and the Alipay app can't be had here).
 * Every payment answers unpaid: result status 6001, the user left the payment, in the result string format
 * that the callers parse ("resultStatus={..};memo={..};result={..}").
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call (callers run it on a worker thread) and answers unpaid. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
