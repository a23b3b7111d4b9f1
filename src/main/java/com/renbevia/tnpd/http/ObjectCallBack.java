/*
 * Base Retrofit callback that shows a loading dialog as soon as it is built and hides it once a
 * reply or a failure arrives. onResponse sorts the replies: a missing body toasts the HTTP status,
 * body code 0 goes to the subclass's onSucceed, 500704 opens the login screen and any other code
 * goes to onError. onFinish hides the dialog before either handler is called.
 */
package com.renbevia.tnpd.http;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 基础请求回调
 */

public abstract class ObjectCallBack<T extends BaseCallModel> implements Callback<T> {

    private static final int OBJECT_SUCCESS_CODE = 0;//请求成功返回码

    private static final int OBJECT_OFF_CODE = 500704;//从新登录返回码

    private Context context;

    private LoadingDialog dialog;

    /**
     * Building the callback already shows the dialog, so an instance that never gets a reply
     * leaves the dialog up.
     */
    public ObjectCallBack(Context context) {
        this.context = context;
        showDialog();
    }

    /**
     * 显示等待加载的对话框
     */
    public void showDialog() {
        // One dialog per callback, so repeat calls reuse it instead of stacking dialogs.
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.showDialog();
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.body() == null) {
            // 504 is reported as no network; any other status is shown with its code, e.g. 500
            // gives 服务器异常（500）.
            if (504 != response.raw().code()) {
                showToast("服务器异常（" + response.raw().code() + "）");
            } else {
                showToast("当前网络不可用，请检测网络");
            }
            onFinish();
        } else {
            onFinish();
            int code = response.body().code;
            if (code == OBJECT_SUCCESS_CODE) {
                onSucceed(response.body());
            } else if (code == OBJECT_OFF_CODE) {
                outLogin(call, response);
            } else
                onError(code, response);
        }
    }

    private void outLogin(Call<T> call, Response<T> response) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
        showToast("离线");
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only a message containing "timeout" gets the timeout toast; a null message gets the
        // generic one.
        if (t.getMessage() != null && t.getMessage().contains("timeout")) {
            showToast("连接服务器超时");
        } else
            showToast("服务器数据异常");

        // Reports the request URL with the error message to analytics.
        MobclickAgent.reportError(context, call.request().url().toString() + "(" + t.getMessage() + ")");
        onFinish();
    }

    /**
     * 错误
     *
     * @param code     错误码
     * @param response
     */
    public void onError(int code, Response<T> response) {
        // Shows the server's msg text; subclasses override this to handle codes themselves.
        Toast.makeText(context, response.body().msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 回调结束隐藏对话框
     */
    public void onFinish() {
        hideDialog();
    }

    /**
     * 成功回调
     */
    public abstract void onSucceed(T t);

    /**
     * 关闭对话框
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.hideDialog();
        }
    }

}
