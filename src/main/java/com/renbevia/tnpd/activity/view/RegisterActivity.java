/*
 * Completes registration using the phone and code passed in the intent plus a password typed on
 * this screen, then logs in and reports device details. A submit click checks that the password is
 * not empty and that the push client id exists, then calls register. On success, login requests a
 * token with the password grant, stores the tokens and phone, and calls loginMsg. loginMsg posts
 * location and device data, opens MainActivity on success, and closes this screen in onFinish. The
 * loading dialog is created in login and stays up through loginMsg; it is hidden on each failure
 * path and in onFinish.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.bean.TokenBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.LoadingDialog;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xw.library.util.AppUtil;
import xw.library.util.TextUtil;

/**
 * 类功能：注册
 */

public class RegisterActivity extends BaseActivity {

    TextView tvPhone;
    EditText etPassword;
    TextView btnCommit;
    /**
     * Both come from intent extras and are null when the caller omits them.
     */
    String phone;
    String code;
    LoadingDialog loadingDialog;

    @Override
    protected void initFindView() {
        super.initFindView();
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
    }

    @Override
    protected void initGetData() {
        super.initGetData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnCommit) {
            if (check()) {
                // loginMsg later sends this same client id; an empty one stops the flow before any
                // request is made.
                String clientid = PushManager.getInstance().getClientid(context);
                if (TextUtil.isEmpty(clientid)) {
                    showToast("推送注册失败，请退出重试！");
                    return;
                }
                register();
            }
        }
    }

    private boolean check() {
        if (TextUtil.isEmpty(etPassword.getText().toString())) {
            showToast("请输入密码");
            return false;
        }
        return true;
    }

    private void register() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("password", etPassword.getText().toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).register(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            // Overridden with an empty body, so this request's showDialog hook does nothing.
            @Override
            public void showDialog() {

            }

            @Override
            public void onSucceed(BaseCallModel model) {
                // Logs in with the same phone and with whatever password is in the field at this
                // moment.
                login();
            }
        });

    }

    private void login() {
        // Created once and reused when the user submits again after a failure.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();
        Map<String, String> map = new HashMap<>();
        // Form fields for an OAuth 2.0 resource-owner password grant; scope is fixed to "all".
        map.put("grant_type", "password");
        map.put("username", phone);
        map.put("password", etPassword.getText().toString());
        map.put("scope", "all");
        ActionHelp.getCallTokenService().token(map).enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                TokenBean body = response.body();
                if (body != null) {
                    // A non-zero code is a rejection: the server's content text is shown and the
                    // flow stops.
                    if (body.getCode() != 0) {
                        showToast(body.getContent());
                        loadingDialog.hideDialog();
                    } else {
                        // Tokens and phone are committed before loginMsg runs.
                        LocalParameter.getInstance()
                                .putToken(body.getAccess_token())
                                .putRefreshToken(body.getRefresh_token())
                                .putPhone(phone)
                                .commit();
                        // The login phone is stored separately; SettingActivity clears only this
                        // value on log out.
                        LocalParameter.getInstance().putLoginPhone(phone).commit();
                        loginMsg();
                    }
                } else {
                    showToast("登录失败，请重试");
                    loadingDialog.hideDialog();
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                // A network failure hides the dialog without showing any message.
                loadingDialog.hideDialog();
            }
        });
    }

    private void loginMsg() {
        JsonObject jsonObject = new JsonObject();
        // Location values are read from LocalParameter as stored when this request is built.
        jsonObject.addProperty("areaCode", LocalParameter.getInstance().getAdCode());
        jsonObject.addProperty("province", LocalParameter.getInstance().getProvince());
        jsonObject.addProperty("city", LocalParameter.getInstance().getCity());
        jsonObject.addProperty("area", LocalParameter.getInstance().getDistrict());
        jsonObject.addProperty("location", LocalParameter.getInstance().getAddress());
        jsonObject.addProperty("lat", LocalParameter.getInstance().getLatitude());
        jsonObject.addProperty("lng", LocalParameter.getInstance().getLongitude());
        jsonObject.addProperty("clientId", PushManager.getInstance().getClientid(context));
        jsonObject.addProperty("deviceType", Build.BRAND+" "+Build.MODEL);
        jsonObject.addProperty("deviceOsv", Build.VERSION.RELEASE);
        jsonObject.addProperty("device", 1);
        jsonObject.addProperty("version", AppUtil.getVersionName(context));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).loginMsg(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void showDialog() {

            }

            @Override
            public void onSucceed(BaseCallModel model) {
                startActivity(new Intent(context, MainActivity.class));
            }

            @Override
            public void onFinish() {
                loadingDialog.hideDialog();
                finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_register;
    }

    /**
     * Empty, so the base class's toolbar setup does not run for this screen.
     */
    @Override
    protected void initToolBar() {
    }
}
