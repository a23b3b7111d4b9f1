/*
 * First step of company verification: it collects the full name, short name, licence number and
 * phone, plus an address picked on a separate screen. It validates them and passes the bean on to
 * the second step. The picked address comes back through onActivityResult with result code 10 and
 * fills both the field and the bean's coordinates. Result code 100 from the next step is passed
 * back up and closes this screen too. companySendIdentifyBean is created once in initSetView and
 * updated in place by both paths.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.CompanySendIdentifyBean;

import xw.library.util.TextUtil;

public class CompanyIdentifyOneActivity extends BaseActivity {
    EditText etName;
    EditText etSmallName;
    EditText etNumber;
    EditText etPhone;
    EditText etAddress;
    TextView btnCommit;
    CompanySendIdentifyBean companySendIdentifyBean;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_company_one;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        etName=(EditText)findViewById(R.id.et_name);
        etSmallName=(EditText)findViewById(R.id.et_company);
        etNumber=(EditText)findViewById(R.id.et_number);
        etPhone=(EditText)findViewById(R.id.et_phone);
        etAddress=(EditText)findViewById(R.id.et_address);
        btnCommit=(TextView)findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
        // The address field works as a button that opens the picker. Its text is filled only from
        // the picker's result.
        etAddress.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("企业信息");
        companySendIdentifyBean=new CompanySendIdentifyBean();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()){
            case R.id.btn_submit:
                if(check()){
                    intent=new Intent(CompanyIdentifyOneActivity.this,CompanyIdentifyTwoActivity.class)
                            .putExtra("model",getCompanySendIdentifyModel());
                    // Both launches use request code 0, so onActivityResult tells them apart only
                    // by result code.
                    startActivityForResult(intent,0);
                }
                break;
            case R.id.et_address:
                intent=new Intent(context, AddressSelectActivity.class)
                        .putExtra("moduleId",0);
                startActivityForResult(intent,0);
                break;
        }
    }

    /**
     * Copies the four typed fields into the shared bean at submit time. Address, lng and lat were
     * already set from the picker result, so the returned bean carries all of them.
     */
    public CompanySendIdentifyBean getCompanySendIdentifyModel(){
        companySendIdentifyBean.setName(etName.getText().toString());
        companySendIdentifyBean.setShort_name(etSmallName.getText().toString());
        companySendIdentifyBean.setLicense(etNumber.getText().toString());
        companySendIdentifyBean.setTel(etPhone.getText().toString());
        return companySendIdentifyBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 from the second step is passed on so that this screen's caller also sees
        // it, and this screen closes.
        if(resultCode==100){
            setResult(100);
            finish();
        }else if(resultCode==10){
            if(data==null){
                return;
            }
            // The "address" extra is read as a Parcelable AddressBean. If it is null, the field
            // and the bean stay unchanged.
            AddressListBean.AddressBean company=data.getParcelableExtra("address");
            if(company!=null){
                etAddress.setText(company.getAddr1());
                companySendIdentifyBean.setLng(company.getLng());
                companySendIdentifyBean.setLat(company.getLat());
                companySendIdentifyBean.setAddress(company.getAddr1());
            }
        }
    }

    /**
     * Checks run in order and stop at the first empty value with a matching toast. The address
     * check reads the bean rather than the text field, so only a picker result satisfies it.
     */
    public boolean check(){
        if(TextUtil.isEmpty(etName.getText().toString())){
            showToast("请填写企业全称");
            return false;
        }else if(TextUtil.isEmpty(etSmallName.getText().toString())){
            showToast("请填写企业简称");
            return false;
        }else if(TextUtil.isEmpty(etNumber.getText().toString())){
            showToast("请填写营业执照注册号");
            return false;
        }
        else if(TextUtil.isEmpty(etPhone.getText().toString())){
            showToast("请填写企业业务电话");
            return false;
        }else if(TextUtil.isEmpty(companySendIdentifyBean.getAddress())){
            showToast("请填写企业地址");
            return false;
        }
        return true;
    }
}
