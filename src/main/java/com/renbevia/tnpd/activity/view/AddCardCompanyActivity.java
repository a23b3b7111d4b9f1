/*
 * Collects a company's or a responsible person's bank account (holder name, bank, branch and
 * account number) and posts it to the companyAccount service. A single scan icon opens the camera
 * through the inherited photo helper. takeSuccess hands the compressed image to YTServerAPI for
 * bank-card recognition, and onCreditcardocrResponse fills the bank name and number from the
 * result. Commit runs check() and, after a successful response, sets result code 100 and finishes.
 */
package com.renbevia.tnpd.activity.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.TakePhotoActivity;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.youtu.YTServerAPI;
import com.renbevia.tnpd.youtu.bean.CreditcardocrBean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;

import xw.library.util.TextUtil;

public class AddCardCompanyActivity extends TakePhotoActivity implements YTServerAPI.CreditcardocrListener {


    EditText etName;
    EditText etBankName;
    EditText etBankBranch;
    EditText etCardNum;
    ImageView ivSaoMa;
    TextView btnCommit;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_card_company;
    }

    YTServerAPI ytServerAPI;

    @Override
    public void initFindView() {
        super.initFindView();
        etName = (EditText) findViewById(R.id.et_real_name);
        etBankName = (EditText) findViewById(R.id.et_bank_name);
        etBankBranch = (EditText) findViewById(R.id.et_bank_branch);
        etCardNum = (EditText) findViewById(R.id.et_card_num);
        ivSaoMa = (ImageView) findViewById(R.id.iv_saoMa);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
        // Created here because initListener registers this activity as the card recognition
        // listener on it.
        ytServerAPI = new YTServerAPI(context);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivSaoMa.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        ytServerAPI.setCreditcardocrListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("企业账户信息");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_saoMa:
                takePhoto();
                break;
            case R.id.btn_commit:
                if (check()) companyAccount();
                break;
        }
    }

    /**
     * With only one scan icon, there is no need to remember which view started the capture.
     */
    public void takePhoto() {
        getTakePhoto().onPickFromCapture(getImageUri());
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Every successful capture is sent for bank-card recognition using the compressed image
        // path.
        ytServerAPI.sendCreditcardocrRequest(result.getImage().getCompressPath());
    }

    @Override
    public void onCreditcardocrResponse(CreditcardocrBean bean) {
        try {
            // Item 3 becomes the bank name after TextUtil.returnChinese, and item 0 becomes the
            // account number. A missing item or a null bean throws before any field is set and is
            // reported with the failure toast. Branch and holder name are left for the user to
            // fill in.
            etBankName.setText(TextUtil.returnChinese(bean.getItems().get(3).getItemstring()));
            etCardNum.setText(bean.getItems().get(0).getItemstring());
            // Focus moves to each field with the cursor at the end of its text, ending on the
            // account number.
            etBankName.requestFocus();
            etBankName.setSelection(etBankName.getText().toString().length());
            etCardNum.requestFocus();
            etCardNum.setSelection(etCardNum.getText().toString().length());
        } catch (Exception e) {
            showToast("识别失败");
        }
    }

    /**
     * All four fields are required and are checked in the order name, bank, branch, account. The
     * first empty one shows its toast and stops the submit.
     */
    private boolean check() {
        if (TextUtil.isEmpty(etName.getText().toString())) {
            showToast("请填写您的营业执照上名称或负责人姓名");
            return false;
        }
        if (TextUtil.isEmpty(etBankName.getText().toString())) {
            showToast("请填写开户银行");
            return false;
        }
        if (TextUtil.isEmpty(etBankBranch.getText().toString())) {
            showToast("请填写开户支行名称");
            return false;
        }
        if (TextUtil.isEmpty(etCardNum.getText().toString())) {
            showToast("请填写企业对公帐号或负责人银行账号");
            return false;
        }

        return true;
    }

    public void companyAccount() {
        /**
         * 　　　　bank    是      String  开户银行
         * 　　　      sub     是      String  开户支行
         * 　　　　name    是      String  绑定人姓名 企业账户对应企业名字
         * 　　　　num     是      String  绑定的银行账号
         */
        JsonObject json = new JsonObject();
        json.addProperty("bank", etBankName.getText().toString());
        json.addProperty("name", etName.getText().toString());
        json.addProperty("num", etCardNum.getText().toString());
        json.addProperty("sub", etBankBranch.getText().toString());
        // The four values go out as a UTF-8 JSON body with the keys bank, name, num and sub.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        // Only onSucceed is overridden here. On success the server message is shown, result code
        // 100 is set for the caller, and the activity closes.
        ActionHelp.getCallService(context).companyAccount(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel model) {
                showToast(model.msg);
                setResult(100);
                finish();
            }
        });
    }
}
