/*
 * Resets the trading (pay) password with a verification code. The user enters a phone number and
 * taps get-code, which starts a countdown and posts the number to the code endpoint. The user then
 * fills in the code and the new password twice and taps submit. onClick drives both paths, each
 * gated by its validator, and the validators store the field values in the member strings that
 * updatePass later reads. Both requests share one reply scheme: a status code in the JSON selects
 * success, forced re-login or a server-message toast.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MyCountTimer;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.PhoneInfoUtils;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 介绍：忘记交易密码
 */
public class DealForgetPassActivity extends TnBaseActivity implements View.OnClickListener{
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtNewPass;
    private EditText mEtNewRePass;
    private Button mBtnGetCode;
    private MyCountTimer myCountTimer;
    private Button mBtnSubmit;

    /**
     * phoneNumber is assigned on every get-code tap, even one that fails validation, and submit
     * does not read the phone field again.
     */
    private String phoneNumber; //手机号码
    private String code; //验证码
    private String pass; //新密码
    private String repass; //确认密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        initBackBtn();
        setTitle("交易密码");
        findView();
    }

    private void findView() {
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mEtNewPass = (EditText) findViewById(R.id.et_new_pass);
        mEtNewRePass = (EditText) findViewById(R.id.et_new_repass);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnGetCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_code:
                if(validatePhonenNumber()){
                    // A new timer replaces the field on each valid tap, and it starts before the
                    // request, so the countdown runs whether or not the request succeeds.
                    myCountTimer = new MyCountTimer(mBtnGetCode);
                    myCountTimer.start();
                    getCode(phoneNumber);
                }
                break;
            case R.id.btn_submit:
                if(validate()){
                    updatePass();
                }
                break;
        }
    }

    /**
     * Returns true only for a non-empty number that passes PhoneInfoUtils.checkPhone. An invalid
     * number is cleared from the field so it must be retyped, while an empty one only shows a
     * prompt.
     */
    private boolean validatePhonenNumber(){
        boolean flag = false;
        phoneNumber = mEtPhone.getText().toString();
        if(phoneNumber.equals("")){
            Toast.makeText(getApplicationContext(),"请输入电话号码", Toast.LENGTH_SHORT).show();
        }else if(!PhoneInfoUtils.checkPhone(phoneNumber)){
            mEtPhone.setText("");
            Toast.makeText(getApplicationContext(),"请输入正确的电话号码", Toast.LENGTH_SHORT).show();
        }else{
            flag = true;
        }
        return  flag;
    }

    /**
     * Checks run in order: code, new password, confirmation, match, then format. The first failure
     * shows its own message and stops the checks. On a mismatch only the confirmation field is
     * cleared, so it must be typed again.
     */
    private boolean validate(){
        boolean flag = false;
        code = mEtCode.getText().toString();
        if (code.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            pass = mEtNewPass.getText().toString();
            if (pass == null || pass.equals("")) {
                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                repass = mEtNewRePass.getText().toString();
                if (repass == null || repass.equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (!pass.equals(repass)) {
                    Toast.makeText(getApplicationContext(), "密码不一致，请重新输入确认密码", Toast.LENGTH_SHORT).show();
                    mEtNewRePass.setText("");
                } else if (!ToolUtils.isWordAndMath(pass, 6, 18)) {
                    passDailog(this);
                }else{
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Shows an info dialog stating the password rule of 6 to 18 digits and letters. Tapping
     * outside does not close it; only its OK button dismisses it.
     */
    public void passDailog(Context context) {
        final Dialog downDialog = new Dialog(context,R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info_ok);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = "密码需要由6-18的数字+字母组成";
        mTvInfo.setText(info);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    /**
     * Asks the server to send a verification code to phone, with type sent as 1. The progress
     * dialog opened here is closed first in both callbacks.
     */
    private void getCode(String phone) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GET_NEW_CODE_PATH, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    // A parse error or a missing status object lands in the catch, which only logs
                    // it; the progress dialog is already closed by then.
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // Status code 10008 is the branch this screen treats as success; it only
                    // confirms with a toast, and the countdown keeps running.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
                    }else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        // Forced re-login: the app exits, then LoginActivity is started from the
                        // application context, which needs FLAG_ACTIVITY_NEW_TASK because that
                        // context is not an Activity.
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        // Any other status shows the server's msg text.
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Submits the reset with the session uid and token from LocalParameter, the phone captured at
     * get-code time, and the code and both passwords captured by validate. password and repassword
     * are equal here because validate checked them.
     */
    private void updatePass() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("type", "pay");
        params.addBodyParameter("phone", phoneNumber);
        params.addBodyParameter("code", code);
        params.addBodyParameter("password", pass);
        params.addBodyParameter("repassword", repass);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.FORGET, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        Toast.makeText(getApplicationContext(), "交易密码设置成功", Toast.LENGTH_SHORT).show();
                        // Only the success status closes the screen; every other outcome keeps it
                        // open so the user can retry.
                        DealForgetPassActivity.this.finish();
                    }else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure closes the progress dialog and keeps everything the user
                // typed.
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when get-code was never tapped with a valid number; cancelling stops the countdown
        // started in onClick before the activity is torn down.
        if (myCountTimer != null) {
            myCountTimer.cancel();
        }
        super.onDestroy();
    }
}
