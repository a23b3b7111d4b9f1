/*
 * Shows another account's profile. The account and moduleId come from the intent. The account is
 * posted as JSON to the joint service's getEnterpriseInfo, and the success callback fills the text
 * views and loads the avatar as a circular image. The credit score and main-business line are
 * fixed text, while the name, phone, finished-order count and location come from the response.
 * Nothing is updated if the response has no data.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.UserJointPageBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

/**
 * 他的主页
 */
public class UserJointPageActivity extends BaseActivity {
    /**
     * 头像
     */
    ImageView ivHead;
    /**
     * 姓名 / 认证
     */
    TextView tvName;
    /**
     * vip
     */
    ImageView ivVip;
    /**
     * 电话
     */
    TextView tvPhone;
    /**
     * 订单量
     */
    TextView tvNumber;
    /**
     * 信用评分
     */
    TextView tvCredit;
    /**
     * 主营业务
     */
    TextView tvTime;
    /**
     * 企业地址
     */
    TextView tvCity;

    // 上页传值
    String account;
    /**
     * Read from the intent but not included in the getEnterpriseInfo request body.
     */
    int moduleId;

    @Override
    public void initFindView() {
        super.initFindView();
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvCredit = (TextView) findViewById(R.id.tv_credit);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvCity = (TextView) findViewById(R.id.tv_city);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("他的主页");

        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        // The fallback is the field's own current value, which is 0 unless it was set earlier.
        moduleId = intent.getIntExtra("moduleId", moduleId);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        getEnterpriseInfo();
    }

    public void getEnterpriseInfo() {
        JsonObject jsonObject = new JsonObject();
        // The request body carries only the account string taken from the intent.
        jsonObject.addProperty("account", account);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());
        ActionHelp.getJointCallService(context)
                .getEnterpriseInfo(body)
                .enqueue(new ObjectCallBack<BaseCallModel<UserJointPageBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<UserJointPageBean> oBaseCallUtils) {
                        UserJointPageBean data = oBaseCallUtils.data;

                        // A null data object leaves every view showing its layout defaults.
                        if (data != null) {
                            tvName.setText(data.getName());
                            tvPhone.setText(data.getPhone());

                            // CropCircleTransformation crops the avatar into a circle before it is
                            // placed in ivHead.
                            Glide.with(UserJointPageActivity.this.context)
                                    .load(data.getFace())
                                    .bitmapTransform(new CropCircleTransformation(UserJointPageActivity.this.context))
                                    .into(ivHead);

                            // The credit score is always shown as "100", whatever the response
                            // contains.
                            tvCredit.setText("100");
                            // Appending "" gives setText a string. A bare int would be read as a
                            // string resource id.
                            tvNumber.setText(data.getFinishOrder() + "");

                            tvTime.setText("主营业务：货物配送");
                            // The location value is prefixed with a fixed label, and tvTime is
                            // reused for the main-business line.
                            tvCity.setText("企业地址：" + data.getLocation());
                        }
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_joint_page;
    }
}
