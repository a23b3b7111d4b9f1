/*
 * Lets the user insure goods for an order: enter an amount, see the premium, accept the terms,
 * choose a payment method and pay. insuranceMsg loads the rate, the allowed amount range, the
 * terms text and the balance into insuranceBean, which both the live premium display and
 * validation depend on. Submitting calls insurancePurchase, and the amount it returns is paid
 * either from the balance through directPay or through a recharge in plusMoney that starts the
 * WxPay or ZfbPay flow. The directPay and ZfbPay paths finish with result code 10, as does
 * onRestart when the stored isPayWxSuccess flag is set.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.InsuranceBean;
import com.renbevia.tnpd.bean.PurchaseBean;
import com.renbevia.tnpd.bean.RechargeBean;
import com.renbevia.tnpd.bean.SendOrderBean;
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
 * 货物保险(投保)
 */
public class InsuranceActivity extends BaseActivity implements TextWatcher {

    EditText etPrice;
    TextView tvBaoFei;
    TextView tvCommit;
    CheckBox cb;
    TextView tvTiaoLi, tvContent;
    RelativeLayout layZfb, layWx, layYu;
    CheckedTextView ctvZfb, ctvWx, ctvYu;
    TextView tvYu;

    /**
     * Null until insuranceMsg succeeds. Until then the premium shows 0 and submission is refused
     * without a message.
     */
    InsuranceBean insuranceBean;

    // 1: 微信, 2: 支付宝, 3: 余额
    int payType = 3;

    int moduleId;
    int serviceId;
    /**
     * Order id from the caller, sent with the purchase, recharge and direct-pay requests.
     */
    String oid;

    @Override
    public void initFindView() {
        super.initFindView();
        etPrice = (EditText) findViewById(R.id.et_price);
        tvBaoFei = (TextView) findViewById(R.id.tv_baofei);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        cb = (CheckBox) findViewById(R.id.cb);
        tvTiaoLi = (TextView) findViewById(R.id.tv_tiaoli);
        tvContent = (TextView) findViewById(R.id.tv_content);
        layZfb = (RelativeLayout) findViewById(R.id.lay_zfb);
        ctvZfb = (CheckedTextView) findViewById(R.id.ctv_zfb);
        layWx = (RelativeLayout) findViewById(R.id.lay_wx);
        ctvWx = (CheckedTextView) findViewById(R.id.ctv_wx);
        layYu = (RelativeLayout) findViewById(R.id.lay_yu);
        ctvYu = (CheckedTextView) findViewById(R.id.ctv_yu);
        tvYu = (TextView) findViewById(R.id.tv_yu);
    }

    @Override
    public void initListener() {
        super.initListener();
        tvCommit.setOnClickListener(this);
        etPrice.addTextChangedListener(this);
        tvTiaoLi.setOnClickListener(this);
        layZfb.setOnClickListener(this);
        layWx.setOnClickListener(this);
        layYu.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("货物保险");
        ivRight.setVisibility(View.GONE);
        // The right title button just closes the page without setting a result (see
        // rightViewClick).
        tvRight.setText("取消投保");

        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        oid = intent.getStringExtra("oid");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        InputFilter[] filters = {new CashierInputFilter()};
        etPrice.setFilters(filters);
        insuranceMsg();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_tiaoli:
                Intent intent = new Intent(InsuranceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://static.example/html/baoxian/baoxian.html");
                intent.putExtra("title", "保险条例");
                startActivity(intent);
                break;
            case R.id.tv_commit:
                if (isCheck()) {
                    insurancePurchase();
                }
                break;
            // The three layouts act as a radio group: each click checks its own box, unchecks the
            // other two and sets payType, which later decides between directPay and plusMoney.
            case R.id.lay_zfb:
                ctvZfb.setChecked(true);
                ctvWx.setChecked(false);
                ctvYu.setChecked(false);
                payType = 2;
                break;
            case R.id.lay_wx:
                ctvWx.setChecked(true);
                ctvZfb.setChecked(false);
                ctvYu.setChecked(false);
                payType = 1;
                break;
            case R.id.lay_yu:
                ctvYu.setChecked(true);
                ctvZfb.setChecked(false);
                ctvWx.setChecked(false);
                payType = 3;
                break;
        }
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        finish();
    }

    private boolean isCheck() {
        // The checks run in order, so an empty field is reported before the range is checked. A
        // missing insuranceBean fails without any toast.
        if (TextUtil.isEmpty(etPrice.getText().toString())) {
            showToast("请输入保险金额");
            return false;
        }
        if (insuranceBean == null) {
            return false;
        }
        // Example: with a range of 1000 to 500000, entering 800 shows the minimum message and
        // 600000 shows the maximum; both bounds themselves pass.
        if (Double.parseDouble(etPrice.getText().toString()) < insuranceBean.getPolicyAmountStart()) {
            showToast("最低保额" + insuranceBean.getPolicyAmountStart() + "元");
            return false;
        }
        if (Double.parseDouble(etPrice.getText().toString()) > insuranceBean.getPolicyAmountEnd()) {
            showToast("最高保额" + insuranceBean.getPolicyAmountEnd() + "元");
            return false;
        }
        // The agreement box is checked last, so range errors are still shown when it is unticked.
        if (!cb.isChecked()) {
            showToast("请同意保险合同");
            return false;
        }

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        afterText(editable);
    }

    private void afterText(Editable editable) {
        String str = editable.toString();
        // Shows a premium of 0 instead of parsing when the field is empty or the insurance data
        // has not loaded.
        if (insuranceBean == null || TextUtil.isEmpty(str)) {
            tvBaoFei.setText("0");
            return;
        }
        double max = insuranceBean.getPolicyAmountEnd();
        double min = insuranceBean.getPolicyAmountStart();

        double value = Double.valueOf(str);

        // Multiplies the entered amount by the policy rate with TextUtil.mul, then passes the
        // product, 100 and 2 to TextUtil.div. The result is only displayed and is not sent with
        // the purchase.
        double baoFei = TextUtil.div(TextUtil.mul(value, insuranceBean.getPolicyRate()), 100, 2);
        tvBaoFei.setText(baoFei + "");
    }

    public void insuranceMsg() {
        // The request body is an empty JSON object.
        JsonObject jsonObject = new JsonObject();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).insuranceMsg(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<InsuranceBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<InsuranceBean> returnBean) {
                InsuranceBean bean = returnBean.data;
                if (bean != null) {
                    insuranceBean = bean;
                    // Appends a newline after each terms line, so the last line also ends with
                    // one.
                    String content = "";
                    for (String comment : bean.getMsg()) {
                        content += comment + "\n";
                    }
                    tvContent.setText(content);
                    tvYu.setText("当前余额" + bean.getBalance() + "元");
                }
            }
        });
    }

    public void insurancePurchase() {
        JsonObject jsonObject = new JsonObject();
        // Sends the raw text of the field, not the parsed number that isCheck compared against the
        // range.
        jsonObject.addProperty("policyAmount", etPrice.getText().toString());
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).insurancePurchase(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<PurchaseBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<PurchaseBean> returnBean) {
                PurchaseBean bean = returnBean.data;
                if (bean != null) {
                    // The amount paid comes from the server's policyPay, not from the premium
                    // shown on screen. payType 1 or 2 recharges through plusMoney, and 3 pays from
                    // the balance.
                    if (payType != 3) {
                        plusMoney(bean.getPolicyPay());
                    } else {
                        directPay(bean.getPolicyPay());
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the page returns to the foreground. If the stored isPayWxSuccess
        // flag is set, it is cleared before finishing so it cannot close a later insurance page as
        // well.
        if (LocalParameter.getInstance().isPayWxSuccess()) {
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
            setResult(10);
            finish();
        }
    }

    /**
     * 进行充值
     */
    public void plusMoney(double money) {
        JsonObject jsonObject = new JsonObject();
        // model 5 is sent in both plusMoney and directPay. Only this request carries payType,
        // which tells the server which channel to prepare.
        jsonObject.addProperty("model", 5);
        jsonObject.addProperty("payType", payType);
        jsonObject.addProperty("money", money);
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).plusMoney(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<RechargeBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<RechargeBean> returnBean) {
                RechargeBean bean = returnBean.data;
                // payType is read when the response arrives, so it follows the current selection
                // rather than the one at submit time. Case 1 ends through onRestart; case 2
                // finishes in the ZfbPay result callback.
                switch (payType) {
                    case 1:
                        WxPay wxPay = new WxPay(InsuranceActivity.this, bean);
                        wxPay.sendPayReq();
                        break;
                    case 2:
                        ZfbPay zfbPay = new ZfbPay(InsuranceActivity.this, bean.getAlipay_str());
                        zfbPay.setPayResultListener(new ZfbPay.PayResultListener() {
                            @Override
                            public void onResult() {
                                setResult(10);
                                finish();
                            }
                        });
                        zfbPay.payStart();
                        break;
                }
            }
        });
    }

    /**
     * 余额直接支付
     */
    public void directPay(double money) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("model", 5);
        jsonObject.addProperty("money", money);
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).directPay(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<SendOrderBean> returnBean) {
                // Shows the server's message and finishes with result 10 without inspecting the
                // returned data.
                showToast(returnBean.msg);

                setResult(10);
                finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_insurance;
    }
}
