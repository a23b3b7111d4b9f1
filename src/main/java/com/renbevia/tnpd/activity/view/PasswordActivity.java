/*
 * Sets a password by phone and verification code. The "type" extra picks the variant: 3 is the
 * login password with free-text input, and any other value is a 6-digit numeric password. The send
 * button checks the phone number, calls getMessage, and only on success starts a 60-second
 * countdown that disables the button. The submit button checks that the code and password fields
 * are not empty, posts them with the phone and type, sets result 100 and finishes. onDestroy
 * cancels the countdown timer.
 */
package com.renbevia.tnpd.activity.view;

import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class PasswordActivity extends BaseActivity {
    TextView btnSend, btnCommit;
    EditText etPhone, etCode, etPassword;
    ImageView ivShowPs;

    /**
     * Read from the "type" extra, defaulting to 0, and sent with both the code request and the
     * password request.
     */
    int type;
    /**
     * Created only after a code has been sent; cancelled in onDestroy so that no tick updates the
     * button after the activity is gone.
     */
    CountDownTimer timer;


    @Override
    public void initFindView() {
        super.initFindView();
        btnSend = findViewById(R.id.btn_get_code);
        btnCommit = findViewById(R.id.btn_submit);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_new_password);
        ivShowPs = findViewById(R.id.iv_password_show);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        type = getIntent().getIntExtra("type", 0);
        tvTitle.setText(type == 3 ? "登录密码" : "设置交易密码");
        String strPhone = LocalParameter.getInstance().getLoginPhone();
        // A stored login phone is filled in and made non-focusable, so the user cannot edit it and
        // focus starts on the code field.
        if (!TextUtil.isEmpty(strPhone)) {
            etPhone.setText(strPhone);
            etPhone.setFocusable(false);
            etCode.requestFocus();
        } else {
            etPhone.setFocusable(true);
            etPhone.requestFocus();
        }
        // Every type other than 3 gets numeric input, a 6-character length limit and masked text.
        if (type != 3) {
            etPassword.setHint("请输入密码（6位数字）");
            etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        btnSend.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        ivShowPs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnSend) {
            if (validatePhoneNumber()) {
                getMessage();
            }
        } else if (v == btnCommit) {
            if (validateCommit()) {
                password();
            }
        } else if (v == ivShowPs) {
            // Relies on the image view having a tag before the first tap. It switches between "0"
            // (masked) and "1" (shown) and updates the icon to match.
            if (ivShowPs.getTag().equals("0")) {
                ivShowPs.setImageResource(R.drawable.password_show);
                ivShowPs.setTag("1");
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ivShowPs.setImageResource(R.drawable.password_hide);
                ivShowPs.setTag("0");
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_password;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private boolean validatePhoneNumber() {
        // Checks for empty text first, so TextUtil.isPhoneLegal only sees non-empty input.
        if (TextUtil.isEmpty(etPhone.getText().toString())) {
            showToast("请输入电话号码");
            return false;
        } else {
            if (!TextUtil.isPhoneLegal(etPhone.getText().toString())) {
                showToast("请输入正确的电话号码");
                return false;

            }
        }
        return true;
    }

    private boolean validateCommit() {
        // Only emptiness is checked here; the 6-digit limit for non-3 types comes from the input
        // filter set in initSetView.
        if (TextUtil.isEmpty(etCode.getText().toString())) {
            showToast("请输入验证码");
            return false;
        } else {
            if (TextUtil.isEmpty(etPassword.getText().toString())) {
                showToast("请输入新密码");
                return false;
            }
        }
        return true;
    }

    /**
     * 验证码发送后按钮倒计时
     */
    private void getCode() {
        btnSend.setBackgroundResource(R.drawable.order_textview3);
        btnSend.setClickable(false);
        // Counts down 60000 ms in 1000 ms ticks. The label shows the remaining time in whole
        // seconds; for example, 59400 ms shows 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                btnSend.setText((l / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                btnSend.setBackgroundResource(R.drawable.ripple_order_textview1);
                btnSend.setText("获取验证码");
                btnSend.setClickable(true);
            }
        };
        timer.start();
    }

    private void getMessage() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", etPhone.getText().toString());
        jsonObject.addProperty("type", type);

        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).getMessage(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context){
            @Override
            public void onSucceed(BaseCallModel info) {
                // The countdown starts only on success, so a failed request leaves the button
                // clickable.
                getCode();
                showToast(info.msg);
            }
        });
    }

    private void password() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("phone", etPhone.getText().toString());
        jsonObject.addProperty("code", etCode.getText().toString());
        jsonObject.addProperty("password", etPassword.getText().toString());

        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).password(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context){
            @Override
            public void onSucceed(BaseCallModel info) {
                showToast(info.msg);
                // Result code 100 lets the calling screen tell a completed change from a back
                // press.
                setResult(100);
                finish();
            }
        });
    }
}
