/*
 * Shows the current account's company verification details fetched from the server. initGetData
 * sends an empty JSON body to the enterpriseInfo endpoint. On success, the returned
 * CompanyIdentifyBean is copied into the text views, and the bank section appears only when bank
 * info with a non-empty bank name is present.
 */
package com.renbevia.tnpd.activity.view;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.CompanyIdentifyBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class CompanyIdentifyDetailActivity extends BaseActivity {
    TextView tvName;
    TextView tvSimpleName;
    TextView tvRegisterNumber;
    TextView tvPhone;
    TextView tvAddress;
    View layBank;
    TextView tvBankName;
    TextView tvBank;
    TextView tvBankBranch;
    TextView tvAccount;
    TextView tvLicense;
    TextView tvImg;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_company_detail;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tvName=(TextView)findViewById(R.id.tv_name);
        tvSimpleName=(TextView)findViewById(R.id.tv_simple_name);
        tvRegisterNumber=(TextView)findViewById(R.id.tv_register_number);
        tvPhone=(TextView)findViewById(R.id.tv_phone);
        tvAddress=(TextView)findViewById(R.id.tv_address);
        layBank=findViewById(R.id.lay_bank);
        tvBankName=(TextView)findViewById(R.id.tv_bank_name);
        tvBank=(TextView)findViewById(R.id.tv_bank);
        tvBankBranch=(TextView)findViewById(R.id.tv_bank_branch);
        tvAccount=(TextView)findViewById(R.id.tv_account);
        tvLicense=(TextView)findViewById(R.id.tv_license);
        tvImg=(TextView)findViewById(R.id.tv_img);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("认证信息");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        enterpriseInfo();
    }

    public void enterpriseInfo(){
        JsonObject jsonObject=new JsonObject();
        // The body is the empty JSON object "{}", so the request carries no parameters.
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        ActionHelp.getCallService(context).enterpriseInfo(requestBody).enqueue(new ObjectCallBack<BaseCallModel<CompanyIdentifyBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<CompanyIdentifyBean> response) {
                // A null data payload leaves every field at its layout default.
                CompanyIdentifyBean result=response.data;
                if(result!=null) {
                    tvName.setText(result.getFullName());
                    tvSimpleName.setText(result.getShortName());
                    tvRegisterNumber.setText(result.getCode());
                    tvPhone.setText(result.getPhone());
                    tvAddress.setText(result.getAddress());
                    // Both the licence row and the image row get the fixed text "verified" instead
                    // of values from the response.
                    tvLicense.setText("已认证");
                    tvImg.setText("已认证");
                    // layBank is made visible only here. Without bank info, or with an empty bank
                    // name, it keeps the visibility the layout gives it and the four bank fields
                    // stay unset.
                    if(result.getBankInfo()!=null&&!TextUtil.isEmpty(result.getBankInfo().getBank())){
                        layBank.setVisibility(View.VISIBLE);
                        tvBankName.setText(result.getBankInfo().getName());
                        tvBank.setText(result.getBankInfo().getBank());
                        tvBankBranch.setText(result.getBankInfo().getSub());
                        tvAccount.setText(result.getBankInfo().getNum());
                    }
                }
            }
        });
    }
}
