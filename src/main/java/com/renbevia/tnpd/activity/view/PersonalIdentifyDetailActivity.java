/*
 * Shows the user's verified personal identity and leads on to the CompanyIdentifyOneActivity step.
 * On load, verificationInfo posts an empty JSON body, and a non-null response fills the name and a
 * masked ID number and marks the three photo rows. If the next screen returns result 100, this
 * screen returns 100 as well and finishes.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.PersonalDetailBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

//个人认证详细
public class PersonalIdentifyDetailActivity extends BaseActivity{
    TextView tvName;
    TextView tvCard;
    TextView tvSfz1;
    TextView tvSfz2;
    TextView tvSfz3;
    TextView btnCommit;

    @Override
    public void initFindView() {
        super.initFindView();
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCard = (TextView) findViewById(R.id.tv_card);
        tvSfz1 = (TextView) findViewById(R.id.tv_sfz1);
        tvSfz2 = (TextView) findViewById(R.id.tv_sfz2);
        tvSfz3 = (TextView) findViewById(R.id.tv_sfz3);
        btnCommit = (TextView) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("个人认证");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        verificationInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnCommit) {
            Intent intent = new Intent(this, CompanyIdentifyOneActivity.class);
            startActivityForResult(intent,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 100 is forwarded; other results keep this screen open.
        if (resultCode == 100){
            setResult(100);
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_personal_identify_detail;
    }

    public void verificationInfo() {
        JsonObject object = new JsonObject();

        RequestBody stringBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .verificationInfo(stringBody)
                .enqueue(new ObjectCallBack<BaseCallModel<PersonalDetailBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<PersonalDetailBean> model) {
                        PersonalDetailBean data = model.data;
                        if (data != null) {
                            tvName.setText(data.getCardName());
                            // Replaces a run of 18 digits with its first 4, four stars and its
                            // last 4, so 123456789012345678 becomes 1234****5678. An ID ending in
                            // X has only 17 digits in a row and is shown unmasked.
                            tvCard.setText(data.getCardId().replaceAll("(\\d{4})\\d{10}(\\d{4})", "$1****$2"));
                            tvSfz1.setText("已认证");
                            tvSfz2.setText("已认证");
                            tvSfz3.setText("已认证");
                        }
                    }
                });
    }
}
