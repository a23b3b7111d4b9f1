/*
 * Edits one profile field of a store account. The launching Intent's type extra picks which field
 * the single text box stands for, and saving posts that one key with the typed value. On success
 * the screen sets result code 99 and closes, so the calling screen can tell that a save happened.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 修改商家信息
 */
public class UpdateBussInfoActivity extends TnBaseActivity implements View.OnClickListener{
    private Button mBtnSave;
    private EditText mEtInfo;
    /**
     * 1 maps to name, 2 to s_name and 3 to business_type; the default 0 or any other value makes
     * the save button do nothing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_person_info);
        initBackBtn();
        setTitle("个人资料");
        mEtInfo = (EditText) findViewById(R.id.et_info);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // Only an empty string is rejected; whitespace-only input passes and is sent as
                // typed.
                String value = mEtInfo.getText().toString();
                if(type == 1){
                    if(value == null || "".equals(value)){
                        Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                    }else{
                        updateInfo("name", value);
                    }
                }else if(type == 2){
                    if(value == null || "".equals(value)){
                        Toast.makeText(getApplicationContext(), "请输入商家名称", Toast.LENGTH_SHORT).show();
                    }else{
                        updateInfo("s_name", value);
                    }
                }else if(type == 3){
                    if(value == null || "".equals(value)){
                        Toast.makeText(getApplicationContext(), "请输入经营项目", Toast.LENGTH_SHORT).show();
                    }else{
                        updateInfo("business_type", value);
                    }
                }
                break;
        }
    }

    /**
     * Sends the session as uid and ucode, then just the one changed field, so each save updates a
     * single key on the server.
     */
    private void updateInfo(String key, String value){
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter(key, value);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_STORE_PATH , params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // This endpoint's success code is 0, unlike the 10008 the other screens check.
                    if(obj.getJSONObject("status").getIntValue("code") == 0){
                        // The result code 99 is how the caller learns the field changed; backing
                        // out instead leaves the default result.
                        setResult(99);
                        finish();
                    }else if(obj.getJSONObject("status").getIntValue("code") == 10001){//需要重新登陆
                        // 10001 means the login expired: the app exits and the login screen opens
                        // in a new task, since the application context is not an activity.
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    }else{
                        // Other codes show the server message and keep the typed value so the user
                        // can try again.
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; no message is shown and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure leaves the screen open with the typed value intact.
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
