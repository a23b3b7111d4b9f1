/*
 * Runs payment in two modes picked by the "type" extra: 0 tops up an amount the user types, and 1
 * pays an order whose amount is fixed from the "money" extra. The user picks Alipay (payType 2,
 * the default) or WeChat (payType 1), and confirm checks only that the amount is not empty. It
 * then posts JSON to paymentOperations or paymentOrder and hands the returned RechargeBean to
 * WxPay, or its Alipay string to ZfbPay. When the activity comes back to the front, a
 * WeChat-success flag in LocalParameter makes it finish with result code 6.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.RechargeBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.WxPay;
import com.renbevia.tnpd.pay.ZfbPay;
import com.renbevia.tnpd.util.LocalParameter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;
import xw.library.view.inputText.CashierInputFilter;

public class OrderPayActivity extends BaseActivity {
    //  类型 0充值1支付
    int type;
    String orderId;
    double money;


    int moduleId;
    int serviceId;
    /**
     * Read by the response handlers as well as written into the request, so it picks which payment
     * SDK gets the server reply.
     */
    int payType = 2;//支付类型 1表示微信2表示支付宝
    View layZfb;
    CheckedTextView ctvZfb;
    View layWx;
    CheckedTextView ctvWx;
    TextView btnRecharge;
    EditText etMoney;

    @Override
    public void initFindView() {
        super.initFindView();
        layZfb = findViewById(R.id.lay_zfb);
        layWx = findViewById(R.id.lay_wx);
        btnRecharge = (TextView) findViewById(R.id.btn_recharge);
        ctvZfb = (CheckedTextView) findViewById(R.id.ctv_zfb);
        ctvWx = (CheckedTextView) findViewById(R.id.ctv_wx);
        etMoney = (EditText) findViewById(R.id.et_money);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_pay;
    }

    @Override
    public void initListener() {
        super.initListener();
        layZfb.setOnClickListener(this);
        layWx.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        orderId = intent.getStringExtra("orderId");
        money = intent.getDoubleExtra("money", 0);
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);

        switch (type) {
            case 0:
                tvTitle.setText("订单充值");
                break;
            case 1:
                tvTitle.setText("订单支付");
                // In pay mode the field is disabled and preset, so the order amount cannot be
                // edited; 25.5 shows as "25.5", and 25 as "25.0".
                etMoney.setEnabled(false);
                etMoney.setText(money + "");
                break;
        }
        // The filter limits later typing; it does not rework text that setText put in before it
        // was set.
        InputFilter[] filters = {new CashierInputFilter()};
        etMoney.setFilters(filters);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity returns from the background, for example after the
        // WeChat app; the flag is set outside this screen, and an Alipay result is not checked
        // here.
        if(LocalParameter.getInstance().isPayWxSuccess()){
            setResult(6);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_zfb:
                ctvZfb.setChecked(true);
                ctvWx.setChecked(false);
                payType = 2;
                break;
            case R.id.lay_wx:
                ctvWx.setChecked(true);
                ctvZfb.setChecked(false);
                payType = 1;
                break;
            case R.id.btn_recharge:
                if (check()) {
                    switch (type) {
                        case 0:
                            paymentOperations();
                            break;
                        case 1:
                            paymentOrder();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Checks only for empty text, so an amount such as "0" passes; a type other than 0 or 1 shows
     * no toast but still fails.
     */
    private boolean check() {
        if (TextUtil.isEmpty(etMoney.getText().toString())) {
            switch (type) {
                case 0:
                    showToast("请输入充值金额");
                    break;
                case 1:
                    showToast("请输入订单金额");
                    break;
            }
            return false;
        }
        return true;
    }

    public void paymentOrder() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("payType", payType);
        // The amount is sent as the field's text, not the money extra; in pay mode the two match
        // because the field is disabled.
        jsonObject.addProperty("money", etMoney.getText().toString());
        jsonObject.addProperty("oid", orderId);
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);
        // The "ip" field is always sent empty.
        jsonObject.addProperty("ip", "");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).paymentOrder(body).enqueue(
                new ObjectCallBack<BaseCallModel<RechargeBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<RechargeBean> model) {
                       // WeChat gets the whole bean, while Alipay gets only its Alipay order
                       // string.
                       final RechargeBean bean=model.data;

                        switch (payType){
                            case 1:
                                        new WxPay(OrderPayActivity.this,bean).sendPayReq();
                                break;
                            case 2:
                                new ZfbPay(OrderPayActivity.this,bean.getAlipay_str()).payStart();
                                break;
                        }
                    }
                });
    }

    public void paymentOperations() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("payType", payType);
        jsonObject.addProperty("money", etMoney.getText().toString());
        // Top-ups always send operationType 1 and no order or module ids.
        jsonObject.addProperty("operationType", 1);
        jsonObject.addProperty("ip", "");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).paymentOperations(body).enqueue(
                new ObjectCallBack<BaseCallModel<RechargeBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<RechargeBean> model) {
                        final RechargeBean bean=model.data;
                        // payType is read when the reply arrives, so the method selected at that
                        // moment decides which SDK is started.
                        switch (payType){
                            case 1:
                                new WxPay(OrderPayActivity.this,bean).sendPayReq();
                                break;
                            case 2:
                                new ZfbPay(OrderPayActivity.this,bean.getAlipay_str()).payStart();
                                break;
                        }

                    }
                });
    }
}
