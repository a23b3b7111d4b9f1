/*
 * Lets the user place a one-tap order: it prefills the pickup address from LocalParameter,
 * requests a price and submits the order for module 10001 or 10002, with other modules sending no
 * request. Picking a time stores the offset and re-requests the price, while picking an address
 * only updates address and its texts. quickcall sends the order; success opens
 * OrderQiangDanActivity, code 6 opens a payment dialog that resubmits with the paid order id, and
 * code 500999 refreshes the price. A WeChat payment flagged in LocalParameter is resubmitted from
 * onStart.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.OneKeyBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.ModuleTimeDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import xw.library.util.TextUtil;

public class YiJianHuJiaoActivity extends BaseActivity implements ModuleTimeDialog.OnTimeSelectListener {

    View layTime;
    View layAddress;
    View layPhone;
    TextView tvTimeName;
    TextView tvTime;
    TextView tvAddress;
    TextView tvPhone;
    TextView tvPrice;
    TextView btnCall;

    @Override
    protected void initFindView() {
        super.initFindView();
        layTime = findViewById(R.id.lay_time);
        layAddress = findViewById(R.id.lay_address);
        layPhone = findViewById(R.id.lay_phone);
        tvTimeName = (TextView) findViewById(R.id.tv_time_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        btnCall = (TextView) findViewById(R.id.btn_call);
    }

    @Override
    protected void initListener() {
        super.initListener();
        layTime.setOnClickListener(this);
        layAddress.setOnClickListener(this);
        layPhone.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        // A missing moduleId gives 0, which matches no case in getMoney or quickcall, so no
        // request goes out.
        moduleId = intent.getIntExtra("moduleId", 0);
        // Supplies the serviceId and name used by getMoney, quickcall and the payment dialog.
        childrenBean = intent.getParcelableExtra("childrenBean");

        tvTitle.setText("一键呼叫");
    }

    int moduleId;
    MainBean.ModellistBean.ChildrenBean childrenBean;
    /**
     * Offset from ModuleTimeDialog, 0 until a time is chosen; both requests send it as
     * lastestTimeM.
     */
    long timeDifferent;

    /**
     * Pickup address, serialized whole with Gson as raddrFrom; replaced entirely when the address
     * picker returns one.
     */
    AddressListBean.AddressBean address;

    @Override
    protected void initGetData() {
        super.initGetData();
        // The default address is built from the values cached in LocalParameter, and getMoney
        // below needs its areaCode, so it must be filled first.
        address = new AddressListBean.AddressBean();
        address.setAddr1(LocalParameter.getInstance().getAddress());
        address.setProvince(LocalParameter.getInstance().getProvince());
        address.setCity(LocalParameter.getInstance().getCity());
        address.setPhone(LocalParameter.getInstance().getPhone());
        address.setLng(LocalParameter.getInstance().getLongitude());
        address.setLat(LocalParameter.getInstance().getLatitude());
        address.setAreaCode(LocalParameter.getInstance().getAdCode());
        tvAddress.setText(address.getAddr1());
        tvPhone.setText(address.getPhone());

        getMoney();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_address:
            case R.id.lay_phone:
                // Address and phone rows open the same picker; onActivityResult checks only result
                // code 10, not request code 0.
                Intent intent = new Intent(context, AddressSelectActivity.class);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("position", 0);
                startActivityForResult(intent,0);
                break;
            case R.id.lay_time:
                ModuleTimeDialog moduleTimeDialog = new ModuleTimeDialog(context, moduleId);
                moduleTimeDialog.setOnTimeSelectListener(this);
                moduleTimeDialog.show();
                break;
            case R.id.btn_call:
                // A first submit sends an empty oid; only the payment paths resubmit with a real
                // one.
                quickcall("");
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_yi_jian_hu_jiao;
    }

    @Override
    public void onTimeSelect(String str, long timeDifferent) {
        this.timeDifferent = timeDifferent;
        tvTime.setText(str);
        getMoney();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 with data replaces the address; the shown text is addr1 and addr2
        // separated by a space, and the price is not requested again.
        if (resultCode==10&&data!=null) {
            address=data.getParcelableExtra("address");
            tvAddress.setText(address.getAddr1()+" "+TextUtil.returnEmpty(address.getAddr2()));
            tvPhone.setText(address.getPhone());
        }
    }

    /**
     * The money field is the text currently in tvPrice, so it is whatever the last
     * MoneyObjectCallBack wrote there.
     */
    private void quickcall(String oid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("areaCode", address.getAreaCode());
        jsonObject.addProperty("device", 1);
        jsonObject.addProperty("serviceCode", childrenBean.getServiceId());
        jsonObject.addProperty("carName", childrenBean.getName());
        jsonObject.addProperty("lastestTimeM", timeDifferent);
        jsonObject.addProperty("money", tvPrice.getText().toString());
        Gson gson = new Gson();
        jsonObject.add("raddrFrom", gson.toJsonTree(address));
        RequestBody bodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Only modules 10001 and 10002 have an endpoint; any other module builds the body and
        // sends nothing.
        switch (moduleId) {
            case 10001:
                ActionHelp.getCallService(context).quickcall(bodyJson).enqueue(new SendOrderObjectCallBack(context));
                break;
            case 10002:
                ActionHelp.getCallService(context).quickcallexpress(bodyJson).enqueue(new SendOrderObjectCallBack(context));
                break;
        }

    }

    public class SendOrderObjectCallBack extends ObjectCallBack<BaseCallModel<SendOrderBean>> {
        public SendOrderObjectCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel<SendOrderBean> model) {
            // Hands the returned SendOrderBean to OrderQiangDanActivity; this screen stays open.
            startActivity(new Intent(context, OrderQiangDanActivity.class).putExtra("sendOrder", model.data));
        }

        @Override
        public void onError(int code, Response<BaseCallModel<SendOrderBean>> response) {

            // code 6: balance is insufficient, the order has to be paid first
            if (code == 6) {
                // The error reply still carries data with the order id and balances for the
                // payment dialog; with null data nothing further happens.
                final SendOrderBean sendOrderBean = response.body().data;
                if (sendOrderBean != null) {
                    // Kept on the activity so both the dialog listener and onStart can resubmit
                    // with the same oid.
                    payOid = sendOrderBean.getOid();
                    PayOrder.getInstance(YiJianHuJiaoActivity.this).showPayDialog(moduleId, childrenBean.getServiceId(), payOid, sendOrderBean.getAvailableBalance(), sendOrderBean.getDifferenceBalance(), sendOrderBean.getPaymentBalance()).setPaySucceedListener(new PayOrder.PaySucceedListener() {
                        @Override
                        public void onPaySucceed() {
                            quickcall(payOid);
                        }
                    });
                }
            }else if (code==500999) {
                // The default error handling runs first, then the price is fetched again.
                super.onError(code,response);
                getMoney();
            } else {
                super.onError(code, response);
            }
        }
    }

    String payOid;
    @Override
    public void onStart() {
        super.onStart();
        // A WeChat payment finishing outside the dialog is picked up when the screen returns;
        // clearing the flag right after means one flagged success triggers one resubmit.
        if (LocalParameter.getInstance().isPayWxSuccess()) {
            quickcall(payOid);
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
        }
    }

    private void getMoney() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", address.getAreaCode());
        jsonObject.addProperty("serviceCode", childrenBean.getServiceId());
        jsonObject.addProperty("lastestTimeM", timeDifferent);
        RequestBody bodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        switch (moduleId) {
            case 10001:
                ActionHelp.getCallService(context).getSmall(bodyJson).enqueue(new MoneyObjectCallBack(context));
                break;
            case 10002:
                ActionHelp.getCallService(context).getExpess(bodyJson).enqueue(new MoneyObjectCallBack(context));
                break;
        }
    }

    public class MoneyObjectCallBack extends ObjectCallBack<BaseCallModel<OneKeyBean>> {
        public MoneyObjectCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel<OneKeyBean> model) {
            // The money value is turned into text; quickcall later sends this same text back as
            // money.
            tvPrice.setText(model.data.getMoney() + "");
        }
    }
}
