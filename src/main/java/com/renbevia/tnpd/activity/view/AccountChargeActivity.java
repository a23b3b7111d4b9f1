/*
 * Recharge screen that shows the balance passed in, lets the user pick Alipay or WeChat, and asks
 * the server for payment parameters before handing them to the matching pay helper. payType starts
 * at 2 (Alipay) and is switched by the two option rows. paymentOperations reads it both when
 * building the request and again when the response arrives. Both completion paths end with result
 * 100 and finish: Alipay through ZfbPay's result listener, and WeChat through a LocalParameter
 * flag checked in onRestart.
 */
package com.renbevia.tnpd.activity.view;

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

/**
 * 充值
 */
public class AccountChargeActivity extends BaseActivity {
    TextView tvMoney, btnRecharge;
    EditText etCharge;
    View layZfb, layWx;
    CheckedTextView ctvZfb, ctvWx;
    int payType = 2;//支付方式 1微信支付 2阿里支付

    @Override
    public int getLayoutResId() {
        return R.layout.activity_account_charge;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tvMoney = findViewById(R.id.tv_money);
        etCharge = findViewById(R.id.et_charge);
        layZfb = findViewById(R.id.lay_zfb);
        layWx = findViewById(R.id.lay_wx);
        ctvZfb = findViewById(R.id.ctv_zfb);
        ctvWx = findViewById(R.id.ctv_wx);
        btnRecharge = findViewById(R.id.btn_recharge);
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
        tvTitle.setText("充值");
        // Shows the balance text AccountActivity passed as the "money" extra; if the extra is
        // absent, the value read is null.
        tvMoney.setText(getIntent().getStringExtra("money"));
        InputFilter[] filters = {new CashierInputFilter()};
        etCharge.setFilters(filters);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared before finishing so that a later restart does not finish the screen
        // again on a stale success.
        if (LocalParameter.getInstance().isPayWxSuccess()) {
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
            setResult(100);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.lay_zfb://支付宝
                // Each row checks its own box and unchecks the other, so only one method appears
                // selected and payType follows it.
                ctvZfb.setChecked(true);
                ctvWx.setChecked(false);
                payType = 2;
                break;
            case R.id.lay_wx://微信
                ctvWx.setChecked(true);
                ctvZfb.setChecked(false);
                payType = 1;
                break;
            case R.id.btn_recharge://充值
                if (check())
                    paymentOperations();
                break;
        }
    }

    private boolean check() {
        // Only an empty field is rejected here; the amount's format comes from the input filter.
        if (TextUtil.isEmpty(etCharge.getText().toString())) {
            showToast("请输入充值金额");
            return false;
        }
        return true;
    }

    public void paymentOperations() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("payType", payType);//支付方式 1微信支付 2阿里支付
        jsonObject.addProperty("money", etCharge.getText().toString());//钱
        jsonObject.addProperty("operationType", 1);//1充钱
        jsonObject.addProperty("ip", "");//ip传空字符串
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context)
                .paymentOperations(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<RechargeBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<RechargeBean> result) {
                        RechargeBean alipay = result.data;
                        // payType is read again when the response arrives, so it must still match
                        // the method the request was built for.
                        switch (payType) {
                            case 1:
                                // The WeChat path does not finish here; success is picked up later
                                // in onRestart through the shared flag.
                                new WxPay(AccountChargeActivity.this, alipay).sendPayReq();
                                break;
                            case 2:
                                // The Alipay path uses only the alipay_str field of the response,
                                // and the listener closes the screen with result 100.
                                ZfbPay zfbPay = new ZfbPay(AccountChargeActivity.this, alipay.getAlipay_str());
                                zfbPay.setPayResultListener(new ZfbPay.PayResultListener() {
                                    @Override
                                    public void onResult() {
                                        setResult(100);
                                        finish();
                                    }
                                });
                                zfbPay.payStart();
                                break;
                        }
                    }
                });
    }
}
