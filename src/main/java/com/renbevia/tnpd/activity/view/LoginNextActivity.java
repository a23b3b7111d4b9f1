/*
 * Signs the user in with the phone number from the previous screen and a typed password, in two
 * network steps. login() sends a password-grant token request; on code 0 it stores the tokens and
 * phone and then calls loginMsg(), which posts location, push and device details and opens
 * MainActivity on success. One loading dialog stays visible across both requests. It is hidden
 * when the token step fails or when loginMsg finishes. The other clicks toggle password visibility
 * or open the code-login and new-password screens.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * @Description: 输入密码
 */
public class LoginNextActivity extends BaseActivity {
    EditText etPassword;
    TextView tvCode, tvNewPassword, btnCommit;
    ImageView ivShow;

    /**
     * Created on the first login attempt and reused after that. It stays shown from the token
     * request until loginMsg finishes or the token step fails.
     */
    LoadingDialog loadingDialog;
    /**
     * Phone number passed in by the previous screen under the "phone" extra. It is the token
     * username, it is saved locally on success, and it is forwarded to the code-login screen.
     */
    String phone;

    @Override
    protected void initFindView() {
        super.initFindView();
        etPassword = (EditText) findViewById(R.id.et_password);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
        tvCode = (TextView) findViewById(R.id.tv_code);
        ivShow = (ImageView) findViewById(R.id.iv_show);
        tvNewPassword = (TextView) findViewById(R.id.tv_new_password);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        ivShow.setOnClickListener(this);
        tvNewPassword.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void initGetData() {
        super.initGetData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_code://验证码登录
                // Login is refused while the push SDK has no client id, because loginMsg later
                // sends that id as clientId.
                if (TextUtil.isEmpty(PushManager.getInstance().getClientid(context))) {
                    showToast("推送注册失败，请退出重试！");
                    return;
                }
                // Passes type 2 and the same phone to the code-login screen, and this screen stays
                // open underneath it.
                startActivity(new Intent(context, LoginCodeActivity.class).putExtra("type", 2).putExtra("phone", phone));
                break;
            case R.id.btn_commit://登录
                if (check()) {
                    if (TextUtil.isEmpty(PushManager.getInstance().getClientid(context))) {
                        showToast("推送注册失败，请退出重试！");
                        return;
                    }
                    login();
                }
                break;
            case R.id.iv_show:
                // The tag records the current state: "0" means the password is masked and "1"
                // means it is shown. Each click flips the icon, the tag and the transformation
                // method together so they stay in step.
                switch (ivShow.getTag().toString()) {
                    case "0":
                        ivShow.setImageResource(R.drawable.password_show);
                        ivShow.setTag("1");
                        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case "1":
                        ivShow.setImageResource(R.drawable.password_hide);
                        ivShow.setTag("0");
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                }
                break;
            case R.id.tv_new_password:
                startActivity(new Intent(context, PasswordActivity.class).putExtra("type", 3));
                break;
        }
    }

    /**
     * Only checks that the password is not empty; no length or format rule is applied here.
     */
    private boolean check() {
        if (TextUtil.isEmpty(etPassword.getText().toString())) {
            showToast("请输入密码");
            return false;
        }
        return true;
    }

    private void login() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();
        // Form fields for a password-grant token request: grant_type "password", username the
        // phone, password as typed, scope "all".
        Map<String, String> maps = new HashMap<>();
        maps.put("grant_type", "password");
        maps.put("username", phone);
        maps.put("password", etPassword.getText().toString());
        maps.put("scope", "all");

        ActionHelp.getCallTokenService().token(maps).enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                TokenBean bean = response.body();
                if (bean != null) {
                    // Code 0 means the token was issued, and any other code shows the server's
                    // content text and ends the attempt. A null body, such as from a non-2xx
                    // reply, only hides the dialog and shows no message.
                    if (bean.getCode() == 0) {
                        // The tokens and phone are committed before loginMsg starts the second
                        // request, and the login phone is written in its own commit after that.
                        LocalParameter.getInstance()
                                .putToken(bean.getAccess_token())
                                .putRefreshToken(bean.getRefresh_token())
                                .putPhone(phone)
                                .commit();
                        LocalParameter.getInstance().putLoginPhone(phone).commit();
                        loginMsg();
                    } else {
                        showToast(bean.getContent());
                        loadingDialog.hideDialog();
                    }
                } else {
                    loadingDialog.hideDialog();
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                // A network failure only hides the dialog, and the user stays on this screen
                // without a message.
                loadingDialog.hideDialog();
            }
        });
    }

    /**
     * Second login step. It sends the stored area code, province, city, district, address and
     * coordinates, plus the push client id, device brand and model, OS release, a fixed device
     * value of 1 and the app version, as one JSON body.
     */
    private void loginMsg() {
        JsonObject json = new JsonObject();
        json.addProperty("areaCode", LocalParameter.getInstance().getAdCode());
        json.addProperty("province", LocalParameter.getInstance().getProvince());
        json.addProperty("city", LocalParameter.getInstance().getCity());
        json.addProperty("area", LocalParameter.getInstance().getDistrict());
        json.addProperty("location", LocalParameter.getInstance().getAddress());
        json.addProperty("lat", LocalParameter.getInstance().getLatitude());
        json.addProperty("lng", LocalParameter.getInstance().getLongitude());
        json.addProperty("clientId", PushManager.getInstance().getClientid(context));
        json.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        json.addProperty("deviceOsv", Build.VERSION.RELEASE);
        json.addProperty("device", 1);
        json.addProperty("version", AppUtil.getVersionName(context));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        ActionHelp
                .getCallService(context)
                .loginMsg(body)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {

                    // Overridden as a no-op, so this callback adds no dialog of its own while the
                    // activity's loadingDialog from login() is still showing.
                    @Override
                    public void showDialog() {
                    }

                    // Hides the dialog that login() opened and closes this password screen.
                    @Override
                    public void onFinish() {
                        loadingDialog.hideDialog();
                        finish();
                    }

                    @Override
                    public void onSucceed(BaseCallModel model) {
                        startActivity(new Intent(context, MainActivity.class));
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_next;
    }

    @Override
    protected void initToolBar() {

    }
}
