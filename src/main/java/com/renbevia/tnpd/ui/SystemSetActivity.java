/*
 * Settings screen where each row or button opens another screen or starts a network flow, all
 * routed through one onClick that switches on the view id. Logout runs in order: showSure asks for
 * confirmation, then logOut posts the stored uid and token and, on status code 10008 or 10001,
 * calls App.AppExit(true) and relaunches LoginActivity. updateApp posts an update query, compares
 * the returned user_version with ToolUtils.getVersionCode, and on a mismatch shows updateDailog,
 * whose OK button hands the URL and version to UpdateService. The only state kept is the set of
 * view fields filled by findView.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.service.UpdateService;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SystemSetActivity extends TnBaseActivity implements View.OnClickListener {

    private Button mBtnLogout;
    private View mVChangePass;
    private View mService;
    private View mAdvice;
    private View mUpdate;
    private View rl_set_jiaoyi_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        setTitle("设置");
        // findView must run after setContentView, because findViewById searches the inflated
        // layout; called earlier, every lookup returns null and the setOnClickListener calls
        // throw.
        findView();
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
    }

    private void findView() {
        mBtnLogout = (Button) findViewById(R.id.btn_log_out);
        mVChangePass = findViewById(R.id.rl_set_change_pass);
        mService = findViewById(R.id.rl_set_sevice);
        mAdvice = findViewById(R.id.rl_advice_suggest);
        mUpdate = findViewById(R.id.rl_set_update_app);
        rl_set_jiaoyi_pass = findViewById(R.id.rl_set_jiaoyi_pass);
        // All six views share this activity as their listener, so adding a row means registering
        // it here and adding its id to the switch in onClick.
        mVChangePass.setOnClickListener(this);
        mService.setOnClickListener(this);
        mAdvice.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        rl_set_jiaoyi_pass.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Four ids open a screen directly, two start a flow (showSure, updateApp), and any other
        // id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_log_out:
                showSure();
                break;
            case R.id.rl_set_change_pass:
                Intent changePassIntent = new Intent(this,
                        UpdatePassActivity.class);
                startActivity(changePassIntent);
                break;
            case R.id.rl_set_jiaoyi_pass:
                Intent dealPassIntent = new Intent(this,
                        DealForgetPassActivity.class);
                startActivity(dealPassIntent);
                break;
            case R.id.rl_set_sevice:
                Intent agreeIntent = new Intent(this, AgreeActivity.class);
                startActivity(agreeIntent);
                break;
            case R.id.rl_advice_suggest:
                Intent adviceIntent = new Intent(this, AdviceAddActivity.class);
                startActivity(adviceIntent);
                break;
            case R.id.rl_set_update_app:
                updateApp();
                break;
            default:
                break;
        }
    }

    private void showSure() {
        //初始化一个自定义的Dialog
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        downDialog.setCancelable(false);
        downDialog.setCanceledOnTouchOutside(false);
        Button btnOk = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        // The cancel button is made visible explicitly so that this dialog offers both choices.
        btnCancel.setVisibility(View.VISIBLE);
        String info = "确认注销登录？";
        mTvInfo.setText(info);
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is dismissed before logOut so it is gone when the progress
                // dialog from showDialog appears.
                downDialog.dismiss();
                logOut();
            }
        });
        downDialog.show();
    }

    private void logOut() {
        // Every path through the callbacks below calls stopDialog, which balances this showDialog.
        showDialog();
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        // client_type and device_type are fixed values sent the same way in the profile request of
        // the other activity.
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        http.send(HttpRequest.HttpMethod.POST, PathConfig.LOGINOUT_PATH, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // stopDialog runs before parsing, so a malformed response caught below
                            // still clears the progress dialog.
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Codes 10008 and 10001 both end the session; 10001 additionally
                            // toasts the server msg first. Any other code only toasts msg and
                            // leaves the user on this screen.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                App.getInstance().AppExit(true);
                                Intent loginIntent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                // NEW_TASK is needed because startActivity is called on the
                                // application context rather than on an activity.
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(loginIntent);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent loginIntent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(loginIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unlike logOut, this request sends no body parameters and shows no progress dialog. On code
     * 10008 it reads data.msg.user_version and data.msg.user_url.
     */
    private void updateApp() {
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.UPDATA_AZ_PATH, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        final String ver = obj.getJSONObject("data").getJSONObject("msg").getString("user_version");
                        // Only when equals holds is the build reported as current. Any other
                        // value, whether the server's is higher or lower, opens the download
                        // dialog.
                        if (!ver.equals(ToolUtils.getVersionCode(getApplicationContext()))) {
                            // The activity is passed as the context because a Dialog needs an
                            // activity window.
                            updateDailog(SystemSetActivity.this, obj.getJSONObject("data").getJSONObject("msg").getString("user_url"), ver);
                        } else {
                            Toast.makeText(getApplicationContext(), "当前为最新版本(" + ver + ")", Toast.LENGTH_SHORT).show();
                        }
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        // Here code 10001 shows a fixed re-login toast instead of the server msg,
                        // then ends the session the same way as logOut.
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent loginIntent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(loginIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * c is used only to build the Dialog. The message combines the installed version with
     * versionCode. setCancelable is not called, so the back key can still dismiss it, though an
     * outside touch cannot.
     */
    public void updateDailog(android.content.Context c, final String path, final String versionCode) {
        //初始化一个自定义的Dialog
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = "当前版本（" + ToolUtils.getVersionCode(getApplicationContext()) + "），请点击下载新版本(" + versionCode + ")喔!";
        btn_cancel.setVisibility(View.VISIBLE);
        mTvInfo.setText(info);
        btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                // OK closes this dialog first, then UpdateService takes the download URL and the
                // new version and shows its own download dialog.
                UpdateService updateService = new UpdateService(path, versionCode, SystemSetActivity.this);
                updateService.showDownloadDialog();
            }
        });
        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        downDialog.show();

    }
}
