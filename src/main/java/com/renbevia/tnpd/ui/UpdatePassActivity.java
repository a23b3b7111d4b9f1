/*
 * Changes the account password. The save button runs validate, which reads the three fields into
 * oldPass, newPass and rePass and stops at the first failing check with a toast. Only when
 * validate returns true does updatePass post those values. Because the fields are shared between
 * the two methods, updatePass must run right after a successful validate. Status 10008 closes the
 * screen, 10001 exits to login, and other codes show the server's message.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UpdatePassActivity extends TnBaseActivity implements View.OnClickListener {
    private EditText mEtOldPass;
    private EditText mEtNewPass;
    private EditText mEtRePass;
    private Button mBtnSave;
    /**
     * Written only by validate and read by updatePass; they hold whatever the last validate run
     * managed to read.
     */
    private String oldPass, newPass, rePass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass);
        initBackBtn();
        setTitle("修改密码");
        findView();
    }

    private void findView() {
        mEtOldPass = (EditText) findViewById(R.id.et_old_pass);
        mEtNewPass = (EditText) findViewById(R.id.et_new_pass);
        mEtRePass = (EditText) findViewById(R.id.et_re_pass);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (validate()) {
                    updatePass();
                }
                break;
        }
    }

    /**
     * 验证
     */
    private boolean validate() {
        // check stays false on every early return and is set to true only after all five checks
        // pass.
        boolean check = false;
        // Checks run in field order, so the toast names the first field to fix; with both old and
        // new passwords empty only the old one is reported.
        oldPass = mEtOldPass.getText().toString();
        if (oldPass == null || "".equals(oldPass)) {
            Toast.makeText(getApplicationContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
            return check;
        }
        newPass = mEtNewPass.getText().toString();
        if (newPass == null || "".equals(newPass)) {
            Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
            return check;
        }
        // The format rule lives in ToolUtils.isWordAndMath, called with bounds 6 and 18; on
        // failure only the new field is cleared and the repeat field keeps its text.
        if (!ToolUtils.isWordAndMath(newPass, 6, 18)) {
            Toast.makeText(getApplicationContext(), "新密码需要由6-18的数字+字母组成", Toast.LENGTH_SHORT).show();
            mEtNewPass.setText("");
            return check;
        }
        rePass = mEtRePass.getText().toString();
        if (rePass == null || "".equals(rePass)) {
            Toast.makeText(getApplicationContext(), "请输入重复密码", Toast.LENGTH_SHORT).show();
            return check;
        }
        // Compared after the format check, so the repeat only has to equal a new password that has
        // already passed it.
        if (!newPass.equals(rePass)) {
            Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT).show();
            return check;
        }
        check = true;
        return check;
    }

    /**
     * 修改密码
     */
    private void updatePass() {
        // The dialog opened here is closed first in either callback.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        // The old, new and repeated passwords are all sent, the repeat alongside the new one even
        // though they were checked equal.
        params.addBodyParameter("old", oldPass);
        params.addBodyParameter("password", newPass);
        params.addBodyParameter("repassword", rePass);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CHANGE_PSD_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        // On success the screen closes without touching the stored session values.
                        finish();
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {//需要重新登陆
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only printed; the fields keep their text
                    // and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                stopDialog();
                // A network failure leaves the fields filled, so pressing save again re-runs
                // validate and resends.
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
