/*
 * Runs the login screen through two routes. The phone route posts the typed account to the server
 * and opens a code screen or a next-step screen, or shows a toast, depending on the returned
 * status. The QQ/WeChat route gets platform info through the UMeng share API, and authListener
 * then saves the provider tag and platform data in the share and shareData fields. unionid reads
 * those fields to trade the unionid for tokens. On token success, loginMsg uploads location and
 * device details and then opens the main screen.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.bean.LoginExistBean;
import com.renbevia.tnpd.bean.TokenBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.AppInfoUtil;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.LoadingDialog;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xw.library.util.AppUtil;
import xw.library.util.TextUtil;

public class LoginActivity extends BaseActivity {

    EditText etName;
    ImageView ivWeiXin;
    ImageView ivQq;
    TextView btnCommit;

    /**
     * Created lazily by the first unionid call and reused after that; the unionid callbacks and
     * loginMsg's onFinish hide it.
     */
    LoadingDialog loadingDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected void initFindView() {
        super.initFindView();
        etName = (EditText) findViewById(R.id.et_name);
        ivWeiXin = (ImageView) findViewById(R.id.iv_weixin);
        ivQq = (ImageView) findViewById(R.id.iv_qq);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
    }

    @Override
    protected void initListener() {
        super.initListener();
        ivWeiXin.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        // Fills in the last stored login phone so a returning user does not retype it; when
        // nothing is stored the field stays blank.
        String loginPhone = LocalParameter.getInstance().getLoginPhone();
        if (!TextUtil.isEmpty(loginPhone)) {
            etName.setText(loginPhone);//设置账号
            etName.requestFocus();
        }
    }

    @Override
    protected void initGetData() {
        super.initGetData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_qq://QQ登录
                // loginMsg later sends this push client id as clientId, so social login is refused
                // while the id is empty.
                if (TextUtil.isEmpty(PushManager.getInstance().getClientid(context))) {
                    showToast("\u63a8\u9001\u6ce8\u518c\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5\uff01");
                    break;
                } else {
                    onQqLogin();
                    break;
                }
            case R.id.iv_weixin://微信登录
                if (TextUtil.isEmpty(PushManager.getInstance().getClientid(context))) {
                    showToast("\u63a8\u9001\u6ce8\u518c\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5\uff01");
                    break;
                } else {
                    onWxLogin();
                    break;
                }
            case R.id.btn_commit:
                // check only rejects an empty field; the number's format is not validated before
                // it is sent as the account.
                if (check()) {
                    isExist();
                }
                break;
        }
    }

    /**
     * QQ登录
     */
    public void onQqLogin() {
        if (AppInfoUtil.isQQClientAvailable(this)) {
            // The result comes back through authListener, which depends on onActivityResult
            // forwarding the activity result to UMShareAPI.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, authListener);
        } else {
            showToast("\u60a8\u8fd8\u672a\u5b89\u88c5QQ");
        }
    }

    /**
     * 微信登录
     */
    public void onWxLogin() {
        if (AppInfoUtil.isWeixinAvilible(this)) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, authListener);
        } else {
            showToast("\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the share API never receives the platform app's result, and none
        // of authListener's callbacks fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);//页面回传时需要返回对应的值
    }

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {//授权开始调用

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {//授权成功结果回调
            // Null platform data is ignored silently, with no toast and no request.
            if (data != null) {
                shareData = data;
                // Any platform other than QQ or WeChat leaves share unchanged, which is null if no
                // login has run before.
                if (platform == SHARE_MEDIA.QQ) {
                    share = "qq";
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    share = "wx";
                }
                // unionid reads share and shareData, so both must be assigned before this call.
                unionid();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            showToast("\u5931\u8d25\u4e86");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showToast("\u53d6\u6d88\u4e86");
        }
    };

    private boolean check() {
        if (TextUtil.isEmpty(etName.getText().toString())) {
            showToast("\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7\u7801");
            return false;
        }
        return true;
    }

    /**
     * 检查账号状态
     */
    public void isExist() {
        JsonObject object = new JsonObject();
        object.addProperty("account", etName.getText().toString());
        // The body is a single-field JSON object, for example {"account":"13800000000"} when that
        // number is typed.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString());
        Call<BaseCallModel<LoginExistBean>> call = ActionHelp.getCallService(context)
                .isExist(requestBody);
        call.enqueue(new ObjectCallBack<BaseCallModel<LoginExistBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<LoginExistBean> model) {
                LoginExistBean bean = model.data;
                // A response without data navigates nowhere and shows nothing here.
                if (bean != null) {
                    startActivity(bean);
                }
            }
        });
    }

    /**
     * 返回1：可继续登录（isExist0：需要校验验证码，isExist1：无需校验验证码）
     * 返回2：账号永久禁用
     * 返回3：账号临时禁用
     * 返回4：账号永久限制
     * 返回5：账号临时限制
     */
    private void startActivity(LoginExistBean bean) {
        // Example: status 1 with isExist 0 opens LoginCodeActivity with type 1 and the phone, and
        // status 1 with isExist 1 opens LoginNextActivity. Statuses 2 to 5 only toast. Any other
        // status, or status 1 with isExist outside 0 and 1, does nothing.
        switch (bean.getStatus()) {
            case 1:
                switch (bean.getIsExist()) {
                    case 0:
                        startActivity(new Intent(context, LoginCodeActivity.class)
                                .putExtra("type", 1)
                                .putExtra("phone", etName.getText().toString()));
                        break;
                    case 1:
                        startActivity(new Intent(context, LoginNextActivity.class)
                                .putExtra("phone", etName.getText().toString()));
                        break;
                }
                break;
            case 2:
                showToast("\u60a8\u7684\u8d26\u53f7\u88ab\u6c38\u4e45\u7981\u7528\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
                break;
            case 3:
                showToast("\u60a8\u7684\u8d26\u53f7\u88ab\u4e34\u65f6\u7981\u7528\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
                break;
            case 4:
                showToast("\u60a8\u7684\u8d26\u53f7\u88ab\u6c38\u4e45\u9650\u5236\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
                break;
            case 5:
                showToast("\u60a8\u7684\u8d26\u53f7\u88ab\u4e34\u65f6\u9650\u5236\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d");
                break;
        }
    }

    /**
     * Provider tag ("qq" or "wx") and raw platform data, written by authListener and read by
     * unionid when building the request and the extras for LoginUnionIdActivity.
     */
    String share;
    Map<String, String> shareData;

    /**
     * 检查授权账号是否注册，未注册跳转至注册页面，已注册则直接登录
     */
    private void unionid() {
        // Reused across attempts so repeated taps do not create several dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("providerId", share);
        // If the platform map has no "unionid" key, the request carries a null value for it.
        map.put("unionid", shareData.get("unionid"));
        Call<TokenBean> call = ActionHelp.getCallTokenService()
                .unionid(map);
        call.enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                TokenBean bean = response.body();
                if (bean != null) {
                    // A null body skips this switch, but the dialog is still hidden below, so the
                    // screen never stays blocked.
                    switch (bean.getCode()) {
                        case 0://已授权，跳转至首页
                            // The tokens are committed before loginMsg runs, so they stay stored
                            // even if the upload later fails; onBackPressed then treats the user
                            // as logged in.
                            LocalParameter.getInstance()
                                    .putToken(bean.getAccess_token())
                                    .putRefreshToken(bean.getRefresh_token())
                                    .commit();
                            loginMsg();
                            break;
                        case 500://账号未授权，跳转至授权页
                            // Unregistered social accounts go to LoginUnionIdActivity with the
                            // provider, unionid, nickname and avatar URL; this screen stays open
                            // underneath.
                            startActivity(new Intent(context, LoginUnionIdActivity.class)
                                    .putExtra("share", share)
                                    .putExtra("unionid", shareData.get("unionid"))
                                    .putExtra("nickName", shareData.get("name"))
                                    .putExtra("face", shareData.get("iconurl")));
                            break;
                        default:
                            showToast(bean.getContent());
                            loadingDialog.hideDialog();
                            break;
                    }
                }
                // Runs after every non-failed response, including the code 0 path, where
                // loginMsg's onFinish hides the dialog again later.
                loadingDialog.hideDialog();
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                // Reached on transport errors, not on error codes in a successful response, which
                // the switch above handles.
                showToast("\u767b\u5f55\u6388\u6743\u5931\u8d25");
                loadingDialog.hideDialog();
            }
        });
    }

    /**
     * 用户登录上传位置以及设备信息
     */
    private void loginMsg() {
        JsonObject object = new JsonObject();
        // Every location value comes from LocalParameter as it was last stored; this method does
        // not fetch a fresh position.
        object.addProperty("areaCode", LocalParameter.getInstance().getAdCode());
        object.addProperty("province", LocalParameter.getInstance().getProvince());
        object.addProperty("city", LocalParameter.getInstance().getCity());
        object.addProperty("area", LocalParameter.getInstance().getDistrict());
        object.addProperty("location", LocalParameter.getInstance().getAddress());
        // Double.valueOf needs the stored latitude and longitude to be numeric strings, otherwise
        // it throws before any request is sent.
        object.addProperty("lat", Double.valueOf(LocalParameter.getInstance().getLatitude()));
        object.addProperty("lng", Double.valueOf(LocalParameter.getInstance().getLongitude()));
        object.addProperty("clientId", PushManager.getInstance().getClientid(context));
        // Brand and model are joined with one space into a single deviceType string.
        object.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        object.addProperty("deviceOsv", Build.VERSION.RELEASE);
        object.addProperty("device", 1);
        object.addProperty("version", AppUtil.getVersionName(context));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString());
        Call<BaseCallModel> call = ActionHelp.getCallService(context)
                .loginMsg(requestBody);
        // The main screen opens only after this upload succeeds; if it fails, the tokens stay
        // stored but the user remains on this screen.
        call.enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel model) {
                startActivity(new Intent(context, MainActivity.class));
                // Finishing removes the login screen, so back from the main screen does not return
                // here.
                finish();
            }

            @Override
            public void onFinish() {
                loadingDialog.hideDialog();
            }

            // Left empty so the callback adds no dialog of its own while the loading dialog from
            // unionid is already showing.
            @Override
            public void showDialog() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen directly. With a stored token it
        // opens the main screen; without one it does nothing.
        if (!TextUtil.isEmpty(LocalParameter.getInstance().getToken())) {
            startActivity(new Intent(context, MainActivity.class));
        }
    }
}
