package com.renbevia.tnpd.pay;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.activity.view.OrderPayActivity;
import com.renbevia.tnpd.bean.RechargeBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.PayDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Pays what an order still lacks when the balance is too low (server code 6). The pay dialog
 * shows the missing amount and the available balance: paying takes the missing amount for the
 * order through WeChat or Alipay (server paymentOrder, then {@link WxPay} / {@link ZfbPay}), so the
 * balance covers the rest when the order is sent again; "recharge" opens the order top-up screen.
 * An Alipay payment is reported to the PaySucceedListener; a WeChat payment comes back through
 * wxapi/WXPayEntryActivity, which the calling screens read when they are shown again.
 */
public class PayOrder {
    private static PayOrder payOrder;

    private final Activity activity;
    private PaySucceedListener paySucceedListener;
    private PayDialog payDialog;

    private int moduleId;
    private int serviceId;
    private String oid;
    private double differenceBalance;

    private PayOrder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The PayOrder of activity (a new one when the screen changed).
     */
    public static PayOrder getInstance(Activity activity) {
        if (payOrder == null || payOrder.activity != activity) {
            payOrder = new PayOrder(activity);
        }
        return payOrder;
    }

    public void setPaySucceedListener(PaySucceedListener paySucceedListener) {
        this.paySucceedListener = paySucceedListener;
    }

    /**
     * Shows the pay dialog for order oid.
     *
     * @param availableBalance  the balance the user has
     * @param differenceBalance what the balance lacks, paid here
     * @param paymentBalance    the order's whole amount
     */
    public PayOrder showPayDialog(int moduleId, int serviceId, String oid, double availableBalance,
                                  double differenceBalance, double paymentBalance) {
        this.moduleId = moduleId;
        this.serviceId = serviceId;
        this.oid = oid;
        this.differenceBalance = differenceBalance;
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        payDialog = new PayDialog(activity);
        payDialog.setView(differenceBalance, availableBalance);
        payDialog.setPayListener(new PayDialog.PayListener() {
            @Override
            public void onPay(int payType) {
                paymentOrder(payType);
            }

            @Override
            public void onRecharge() {
                payDialog.dismiss();
                activity.startActivity(new Intent(activity, OrderPayActivity.class)
                        .putExtra("type", 0)
                        .putExtra("orderId", PayOrder.this.oid)
                        .putExtra("money", PayOrder.this.differenceBalance)
                        .putExtra("moduleId", PayOrder.this.moduleId)
                        .putExtra("serviceId", PayOrder.this.serviceId));
            }
        });
        payDialog.show();
        return this;
    }

    /**
     * Asks the server for the payment of the missing amount, then pays it with payType (1 WeChat,
     * 2 Alipay).
     */
    private void paymentOrder(final int payType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("payType", payType);
        jsonObject.addProperty("money", differenceBalance);
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);
        jsonObject.addProperty("ip", "");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).paymentOrder(body).enqueue(
                new ObjectCallBack<BaseCallModel<RechargeBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<RechargeBean> model) {
                        RechargeBean bean = model.data;
                        if (bean == null) {
                            return;
                        }
                        payDialog.dismiss();
                        switch (payType) {
                            case 1:
                                new WxPay(activity, bean).sendPayReq();
                                break;
                            case 2:
                                ZfbPay zfbPay = new ZfbPay(activity, bean.getAlipay_str());
                                zfbPay.setPayResultListener(new ZfbPay.PayResultListener() {
                                    @Override
                                    public void onResult() {
                                        if (paySucceedListener != null) {
                                            paySucceedListener.onPaySucceed();
                                        }
                                    }
                                });
                                zfbPay.payStart();
                                break;
                        }
                    }
                });
    }

    public interface PaySucceedListener {
        void onPaySucceed();
    }
}
