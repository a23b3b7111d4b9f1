/*
 * Loads payment details for one order and lets the user pay a freight amount, either straight from
 * the balance shown in tvYu or through the ZfbPay or WxPay flow. initSetView reads oid, moduleId
 * and serviceId from the Intent and picks model and the title. payIndex then sends oid and
 * moduleId, and its response fills the driver card through setPayIndex and stores bean for the
 * chat and phone buttons. The three pay options set payType, and btn_commit sends directPay for
 * payType 3 and plusMoney otherwise. Each success path ends with result code 10 and finish(); the
 * WxPay path finishes from onRestart instead.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.PayFreightBean;
import com.renbevia.tnpd.bean.RechargeBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.WxPay;
import com.renbevia.tnpd.pay.ZfbPay;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;
import com.renbevia.tnpd.view.popup.PayTypePopupWindow;

import io.rong.imkit.RongIM;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.TextUtil;
import xw.library.view.RatingBar;
import xw.library.view.inputText.CashierInputFilter;

public class PayFreightActivity extends BaseActivity {

    TextView tvYu;
    CheckedTextView ctvWx;
    RelativeLayout layWx;
    CheckedTextView ctvZfb;
    RelativeLayout layZfb;
    CheckedTextView ctvYu;
    RelativeLayout layYu;
    TextView btnCommit;
    TextView tvType;
    View layType;
    EditText etMoney;
    ImageView ivQy;
    TextView tvChepai;
    ImageView ivPeople;
    TextView tvName;
    TextView tvCar;
    ImageView ivIm;
    ImageView ivPhone;
    ImageView ivVip;
    View layPingfen;
    RatingBar rbQy;
    TextView tvQyPingfen;

    /**
     * Starts at 3, so btn_commit uses directPay until the user taps lay_zfb or lay_wx.
     */
    int payType = 3;
    /**
     * Sent as "model" by both plusMoney and directPay; set from moduleId in initSetView and may be
     * replaced by the PayTypePopupWindow choice.
     */
    int model;
    String oid;
    /**
     * Stays null until payIndex gets non-null data, which is why the iv_im and iv_phone cases
     * check it first.
     */
    PayFreightBean bean;
    int moduleId;
    int serviceId;
    /**
     * Built on the first iv_phone tap and reused on later taps.
     */
    CallPhoneDialog callPhoneDialog;

    @Override
    public void initFindView() {
        super.initFindView();
        etMoney = (EditText) findViewById(R.id.et_money);
        layZfb = (RelativeLayout) findViewById(R.id.lay_zfb);
        layWx = (RelativeLayout) findViewById(R.id.lay_wx);
        layYu = (RelativeLayout) findViewById(R.id.lay_yu);
        ctvYu = (CheckedTextView) findViewById(R.id.ctv_yu);
        ctvWx = (CheckedTextView) findViewById(R.id.ctv_wx);
        ctvZfb = (CheckedTextView) findViewById(R.id.ctv_zfb);
        tvYu = (TextView) findViewById(R.id.tv_yu);
        tvType = (TextView) findViewById(R.id.tv_type);
        layType = findViewById(R.id.lay_type);
        ivQy = (ImageView) findViewById(R.id.iv_qy);
        tvChepai = (TextView) findViewById(R.id.tv_chepai);
        ivPeople = (ImageView) findViewById(R.id.iv_people);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCar = (TextView) findViewById(R.id.tv_car);
        ivIm = (ImageView) findViewById(R.id.iv_im);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        layPingfen = findViewById(R.id.lay_pingfen);
        rbQy = (RatingBar) findViewById(R.id.rb_qy);
        tvQyPingfen = (TextView) findViewById(R.id.tv_qy_pingfen);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        // Missing extras default to 0 for both ids and to null for oid; payIndex, plusMoney and
        // directPay all send these values as they are.
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        oid = intent.getStringExtra("oid");
        InputFilter[] filters = {new CashierInputFilter()};
        etMoney.setFilters(filters);
        // Module ids 10004 to 10007 give model 3 and one title, while any other id, including 0
        // from a missing extra, falls to model 1 and the other title. For example, moduleId 10005
        // gives model 3 with no type row, and 12 gives model 1.
        switch (moduleId) {
            case 10004:
            case 10005:
            case 10006:
                model = 3;
                tvTitle.setText("支付运费");
                break;
            case 10007:
                // this module lets the user choose the payment kind
                layType.setVisibility(View.VISIBLE);
                tvType.setText("付运费");
                // model starts at 3 here, but picking an entry in the tv_type popup overwrites it.
                model = 3;
                tvTitle.setText("支付运费");
                break;
            default:
                model = 1;
                tvTitle.setText("加付运费");
                break;

        }
    }

    @Override
    public void initGetData() {
        super.initGetData();
        payIndex();
    }

    @Override
    public void initListener() {
        super.initListener();
        layZfb.setOnClickListener(this);
        layWx.setOnClickListener(this);
        layYu.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        tvType.setOnClickListener(this);
        ivIm.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each pay option checks its own box and clears the other two, so exactly one box
            // stays checked and payType follows it: lay_zfb 2, lay_wx 1, lay_yu 3.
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
            case R.id.btn_commit:
                // payType 3 goes to directPay, whose request has no payType field; 1 and 2 go to
                // plusMoney.
                if (payType == 3) {
                    directPay();
                } else {
                    plusMoney();
                }
                break;
            case R.id.tv_type:
                // A new popup is made on each tap, and the chosen model and name replace the
                // current ones.
                PayTypePopupWindow window = new PayTypePopupWindow(context);
                window.setOnItemClickListener(new PayTypePopupWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(int mModel, String modelName) {
                        model = mModel;
                        tvType.setText(modelName);
                    }
                });
                window.showAsDropDown(tvType);
                break;
            case R.id.iv_im:
                // Before payIndex has filled bean, the tap is ignored rather than reading driver
                // data.
                if (bean == null) break;
                sendRongIM(bean.getDriverIndex().getRongcloudId(), bean.getDriverIndex().getNickname());
                break;
            case R.id.iv_phone:
                if (bean == null) break;
                showPhone(bean.getDriverIndex().getDriver());
                break;
        }
    }

    private void showPhone(String driver) {
        // The driver passed on the first call is the one given to the dialog; later calls only
        // show the same dialog again.
        if (callPhoneDialog == null) {
            callPhoneDialog = new CallPhoneDialog(context, driver);
        }
        callPhoneDialog.show();
    }

    private void sendRongIM(String rongCloudId, String name) {
        // When RongIM.getInstance() returns null, the tap does nothing.
        if (RongIM.getInstance() != null)
            RongIM.getInstance().startPrivateChat(context, rongCloudId, name);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The WxPay branch of plusMoney does not finish the screen itself. When the activity comes
        // back to the front, this flag is read, cleared so a later restart does not finish again,
        // and the screen closes with result 10.
        if (LocalParameter.getInstance().isPayWxSuccess()) {
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
            setResult(10);
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pay_freight;
    }

    /**
     * Saves the bean for onClick, then fills the balance, the circle-cropped face, the name and
     * the score from getDriverIndex().
     */
    private void setPayIndex(PayFreightBean bean) {
        this.bean = bean;
        // The amount is shown with "元" appended, for example 25.5 becomes "25.5元".
        tvYu.setText(bean.getAmount()+"元");
        Glide.with(context)
                .load(bean.getDriverIndex().getFace())
                .bitmapTransform(new CropCircleTransformation(context))
                .into(ivPeople);
        tvName.setText(bean.getDriverIndex().getNickname());
        rbQy.setStar((float) bean.getDriverIndex().getScore());
        tvQyPingfen.setText(bean.getDriverIndex().getScore() + "分");
        // A non-empty car name is shown as it is; otherwise the getLoaction() text is shown in the
        // blue colour instead.
        if (!TextUtil.isEmpty(bean.getDriverIndex().getCarName()))
            tvCar.setText(bean.getDriverIndex().getCarName());
        else {
            tvCar.setText(bean.getDriverIndex().getLoaction());
            tvCar.setTextColor(ContextCompat.getColor(context, R.color.blue));
        }
        // Levels 0 to 4 each pick their own vip drawable; any other level leaves ivVip's image
        // unchanged.
        switch (bean.getDriverIndex().getLevel()) {
            case 0:
                ivVip.setImageResource(R.drawable.vip0);
                break;
            case 1:
                ivVip.setImageResource(R.drawable.vip1);
                break;
            case 2:
                ivVip.setImageResource(R.drawable.vip2);
                break;
            case 3:
                ivVip.setImageResource(R.drawable.vip3);
                break;
            case 4:
                ivVip.setImageResource(R.drawable.vip4);
                break;

        }
    }

    /**
     * Needs oid and moduleId from initSetView. A success with null data leaves the views untouched
     * and bean null.
     */
    public void payIndex() {
        JsonObject object = new JsonObject();
        object.addProperty("oid", oid);
        object.addProperty("moduleId", moduleId);

        RequestBody stringBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .payIndex(stringBody)
                .enqueue(new ObjectCallBack<BaseCallModel<PayFreightBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<PayFreightBean> model) {
                        PayFreightBean data = model.data;
                        if (data != null) {
                            setPayIndex(data);
                        }
                    }
                });
    }

    public void plusMoney() {
        // Only emptiness is checked here; the money text is sent as the typed string.
        if (TextUtil.isEmpty(etMoney.getText().toString())) {
            showToast("请输入金额");
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("model", model);
        object.addProperty("payType", payType);
        object.addProperty("money", etMoney.getText().toString());
        object.addProperty("oid", oid);
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", serviceId);

        RequestBody stringBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .plusMoney(stringBody)
                .enqueue(new ObjectCallBack<BaseCallModel<RechargeBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<RechargeBean> model) {
                        RechargeBean data = model.data;
                        // payType 2 starts ZfbPay with getAlipay_str() and finishes from its
                        // result listener with code 10. Payload 1 hands the whole RechargeBean to
                        // WxPay and relies on onRestart to close. Any other value does nothing
                        // with the response.
                        switch (payType) {
                            case 2://支付宝
                                ZfbPay zfbPay = new ZfbPay(PayFreightActivity.this, data.getAlipay_str());
                                zfbPay.setPayResultListener(new ZfbPay.PayResultListener() {
                                    @Override
                                    public void onResult() {
                                        setResult(10);
                                        finish();
                                    }
                                });
                                zfbPay.payStart();
                                break;
                            case 1://微信
                                WxPay wxPay = new WxPay(PayFreightActivity.this, data);
                                wxPay.sendPayReq();
                                break;
                        }
                    }
                });
    }

    /**
     * Pays without a payType field; on success it shows the server msg and closes with result 10.
     */
    public void directPay() {
        if (TextUtil.isEmpty(etMoney.getText().toString())) {
            showToast("请输入金额");
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("model", model);
        object.addProperty("money", etMoney.getText().toString());
        object.addProperty("oid", oid);
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", serviceId);
        RequestBody stringBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                object.toString());
        ActionHelp.getCallService(context)
                .directPay(stringBody)
                .enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<SendOrderBean> model) {
                        showToast(model.msg);
                        setResult(10);
                        finish();

                    }
                });
    }
}
