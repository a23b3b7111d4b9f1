/*
 * Lets the user register a withdrawal account, either a bank card (type 3) or the type-2 account
 * picked in the type dialog, with the holder's real name and ID number, and posts it to the
 * withdrawAccount service. The two scan icons open the camera through the inherited photo helper.
 * takeSuccess then sends the compressed photo to YTServerAPI for bank-card or ID-card recognition,
 * depending on which icon started the capture, and the registered listener callbacks copy the
 * recognized text into the fields. Commit runs check() first and, on a successful response, sets
 * result code 100 and closes.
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
import com.renbevia.tnpd.view.dialog.SelectAddCardDialog;
import com.renbevia.tnpd.youtu.YTServerAPI;
import com.renbevia.tnpd.youtu.bean.CreditcardocrBean;
import com.renbevia.tnpd.youtu.bean.IdcardocrBean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;

import xw.library.util.IDCardValidate;
import xw.library.util.TextUtil;

public class AddCardActivity extends TakePhotoActivity implements YTServerAPI.IdcardocrListener, YTServerAPI.CreditcardocrListener {

    TextView tvType;
    EditText etCardNum;
    ImageView ivSaoMa;
    View layBank;
    EditText etBankName;
    EditText etBankBranch;
    EditText etSfz;
    ImageView ivSaoMa2;
    EditText etRealName;
    TextView btnCommit;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_card;
    }

    SelectAddCardDialog selectAddCardDialog;

    /**
     * Id of the scan icon that started the last capture. takePhoto sets it and takeSuccess reads
     * it to pick the recognition request, so a photo is always routed by the icon tapped last.
     */
    int ivId;
    YTServerAPI ytServerAPI;

    @Override
    public void initFindView() {
        super.initFindView();
        tvType = (TextView) findViewById(R.id.tv_type);
        etCardNum = (EditText) findViewById(R.id.et_card_num);
        ivSaoMa = (ImageView) findViewById(R.id.iv_saoMa);
        layBank = findViewById(R.id.lay_bank);
        etBankName = (EditText) findViewById(R.id.et_bank_name);
        etBankBranch = (EditText) findViewById(R.id.et_bank_branch);
        etSfz = (EditText) findViewById(R.id.et_sfz);
        ivSaoMa2 = (ImageView) findViewById(R.id.iv_saoMa_2);
        etRealName = (EditText) findViewById(R.id.et_real_name);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
        // initListener registers this activity as both recognition listeners on this object, so it
        // has to exist before initListener runs.
        ytServerAPI = new YTServerAPI(context);
    }

    @Override
    public void initListener() {
        super.initListener();
        tvType.setOnClickListener(this);
        ivSaoMa.setOnClickListener(this);
        ivSaoMa2.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        ytServerAPI.setIdcardocrListener(this);
        ytServerAPI.setCreditcardocrListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("添加提现账户");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_type:
                // The dialog is built once and reused. Its callbacks switch the form between the
                // two account kinds by setting type and showing or hiding the bank fields and the
                // card scan icon.
                if (selectAddCardDialog == null) {
                    selectAddCardDialog = new SelectAddCardDialog(context);
                    selectAddCardDialog.setOnTextClickListener(new SelectAddCardDialog.OnTextClickListener() {
                        @Override
                        public void textZfb() {
                            type = 2;
                            tvType.setText("支付宝");
                            etCardNum.setHint("输入支付宝账号");
                            layBank.setVisibility(View.GONE);
                            ivSaoMa.setVisibility(View.GONE);
                        }

                        @Override
                        public void textBank() {
                            type = 3;
                            tvType.setText("银行卡");
                            etCardNum.setHint("输入银行卡账号");
                            layBank.setVisibility(View.VISIBLE);
                            ivSaoMa.setVisibility(View.VISIBLE);
                        }
                    });
                }
                selectAddCardDialog.show();
                break;
            case R.id.iv_saoMa:
            case R.id.iv_saoMa_2:
                // Both scan icons share one capture path, and the view id is passed along so the
                // result can be routed.
                takePhoto(v.getId());
                break;
            case R.id.btn_commit:
                // The request is sent only when check() passes; a failed check shows a toast and
                // leaves the form as is.
                if (check()) withdrawAccount();
                break;
        }
    }

    public void takePhoto(int id) {
        ivId = id;
        getTakePhoto().onPickFromCapture(getImageUri());
    }

    /**
     * Account kind sent as "type", either 2 or 3, and set by the dialog callbacks. It starts at 3,
     * so a form submitted without opening the dialog goes out as a bank card with bank and branch
     * keys.
     */
    int type = 3;

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        switch (ivId) {
            case R.id.iv_saoMa:
                // For the bank card scan, the compressed image path, not the original, goes to the
                // card recognizer.
                ytServerAPI.sendCreditcardocrRequest(result.getImage().getCompressPath());
                break;
            case R.id.iv_saoMa_2:
                ytServerAPI.sendIdcardocrRequest(result.getImage().getCompressPath());
                break;
        }
    }

    @Override
    public void onCreditcardocrResponse(CreditcardocrBean bean) {
        try {
            // Recognized items are read by position: item 3 fills the bank name after
            // TextUtil.returnChinese, and item 0 fills the card number. A null bean or fewer than
            // four items throws before any field changes, and the catch turns that into the
            // failure toast.
            etBankName.setText(TextUtil.returnChinese(bean.getItems().get(3).getItemstring()));
            etCardNum.setText(bean.getItems().get(0).getItemstring());
            // Each field is focused and its cursor moved to the end of the filled text, so focus
            // ends on the card number.
            etBankName.requestFocus();
            etBankName.setSelection(etBankName.getText().toString().length());
            etCardNum.requestFocus();
            etCardNum.setSelection(etCardNum.getText().toString().length());
        } catch (Exception e) {
            showToast("识别银行卡失败");
        }
    }

    @Override
    public void onIdcardocrResponse(IdcardocrBean bean) {
        // The ID card result fills the name and ID number and puts the cursor at the end of each,
        // so focus ends on the ID field.
        etRealName.setText(bean.getName());
        etSfz.setText(bean.getId());
        etRealName.requestFocus();
        etRealName.setSelection(etRealName.getText().toString().length());
        etSfz.requestFocus();
        etSfz.setSelection(etSfz.getText().toString().length());
    }

    /**
     * Checks run in order and stop at the first failure with a toast: account number, real name,
     * then ID number. Bank name and branch are not checked here, even for type 3.
     */
    private boolean check() {
        String sfz;
        if (TextUtil.isEmpty(etCardNum.getText().toString())) {
            showToast("请填写您的账号");
            return false;
        }
        if (TextUtil.isEmpty(etRealName.getText().toString())) {
            showToast("请填写您的真实姓名");
            return false;
        }
        // The ID passes only if the string returned by the validator equals the entered text
        // exactly; any other return counts as invalid.
        sfz = IDCardValidate.validate_effective(etSfz.getText().toString());
        if (!sfz.equals(etSfz.getText().toString())) {
            showToast("请填写您的有效身份证");
            return false;
        }

        return true;
    }

    public void withdrawAccount() {
        /**
         * 　　　　type   是      int     类型  2 提现到支付宝 3 提现到银行卡
         * 　　　　bank   否      String  银行名称
         * 　　　　sub    否      String  开户支行名称
         * 　　　　num    是      String  提现账号 如果是提现到支付宝 则 对应的是支付宝账号
         * 　　　　name   是      String  提现账号所属人
         * 　　　　card   是      String  提现账号身份证
         */

        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        // Bank and branch are sent only for type 3. For type 2 these keys are left out, even if
        // the hidden fields still hold text.
        if (type == 3) {
            json.addProperty("bank", etBankName.getText().toString());
            json.addProperty("sub", etBankBranch.getText().toString());
        }
        json.addProperty("num", etCardNum.getText().toString());
        json.addProperty("card", etSfz.getText().toString());
        json.addProperty("name", etRealName.getText().toString());
        // The JSON object is sent as a UTF-8 application/json body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        // The call is queued asynchronously and only onSucceed is overridden here. On success the
        // server message is shown, result code 100 is set for the caller, and the screen closes.
        ActionHelp.getCallService(context).withdrawAccount(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel model) {
                showToast(model.msg);
                setResult(100);
                finish();
            }
        });
    }
}
