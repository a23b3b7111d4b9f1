/*
 * Fetches and shows the exception record of one shipment, identified by the "lid" Intent extra.
 * initSetView stores lid, and initGetData calls exceptionOrder, which posts lid as JSON to the
 * joint service. The asynchronous callback then fills the pickup, delivery, status, driver, time
 * and reason views. exceptionOrder reads the lid field, so lid must be stored before the request
 * is built.
 */
package com.renbevia.tnpd.activity.view;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.ExceptionJointBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class ExceptionJointActivity extends BaseActivity {

    TextView tvAddressFrom;
    TextView tvAddressTo;
    TextView tvPhoneFrom;
    TextView tvPhoneTo;
    TextView tvStatus;
    TextView tvName;
    TextView tvTime;
    TextView tvRemark;

    /**
     * Null when the extra is missing; Gson then writes the property as a JSON null rather than
     * omitting it.
     */
    String lid;

    @Override
    protected void initFindView() {
        super.initFindView();
        tvAddressFrom = (TextView) findViewById(R.id.tv_address_from);
        tvAddressTo = (TextView) findViewById(R.id.tv_address_to);
        tvPhoneFrom = (TextView) findViewById(R.id.tv_phone_from);
        tvPhoneTo = (TextView) findViewById(R.id.tv_phone_to);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("异常状态");
        lid = getIntent().getStringExtra("lid");
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        exceptionOrder();
    }

    public void exceptionOrder() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lid", lid);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        // The request runs asynchronously, so the views keep their layout text until the response
        // arrives.
        ActionHelp.getJointCallService(context).exceptionOrder(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<ExceptionJointBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<ExceptionJointBean> model) {
                ExceptionJointBean data = model.data;
                // A response without data leaves every view unchanged.
                if (data != null) {
                    // Address line one and line two are joined with no separator, and each contact
                    // name is followed by two spaces and then the phone number.
                    tvAddressFrom.setText(data.getFromAddr1() + TextUtil.returnEmpty(data.getFromAddr2()));
                    tvPhoneFrom.setText(TextUtil.returnEmpty(data.getFromName()) + "  " + data.getFromPhone());
                    tvAddressTo.setText(data.getToAddr1() + TextUtil.returnEmpty(data.getToAddr2()));
                    tvPhoneTo.setText(TextUtil.returnEmpty(data.getToName()) + "  " + data.getToPhone());
                    tvStatus.setText(data.getRecordSheetType());
                    tvName.setText(data.getDriverName());
                    tvTime.setText(data.getTime());
                    tvRemark.setText(data.getReason());
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_exeption_joint;
    }

}
