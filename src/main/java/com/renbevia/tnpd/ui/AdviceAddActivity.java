/*
 * Collects free-text feedback and posts it to the server. Tapping the save button reads the text
 * field into advice. An empty entry only shows a prompt; otherwise addAdvice shows the progress
 * dialog and sends a POST with the stored uid, token, phone and the text. The callback closes the
 * dialog and branches on the status code in the returned JSON: one code closes the screen, another
 * exits the app and opens LoginActivity, and any other shows the server's own message.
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
 * 意见反馈
 *
 */
public class AdviceAddActivity extends TnBaseActivity implements View.OnClickListener {
    private EditText mEtAdvice;
    private Button mBtnAdvice;
    /**
     * Holds the text read at the last save tap. addAdvice sends this field, so onClick must set it
     * before the request is built.
     */
    private String advice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_advice);
        initBackBtn();
        setTitle("建议反馈");
        mEtAdvice = (EditText) findViewById(R.id.et_advice);
        mBtnAdvice = (Button) findViewById(R.id.btn_save);
        mBtnAdvice.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                advice = mEtAdvice.getText().toString();
                // Only the empty string is rejected here, so text made only of spaces passes and
                // is sent as entered.
                if(advice!= null && !"".equals(advice)){
                    addAdvice();
                }else{
                    Toast.makeText(getApplicationContext(),"请输入反馈意见", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    private void addAdvice() {
        // The dialog opened here is closed in both callbacks. In onSuccess it is closed before
        // parsing, so a body that fails to parse still clears it.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",LocalParameter.getInstance().getUid());
        params.addBodyParameter("token",LocalParameter.getInstance().getUcode());
        // client_type and device_type are fixed literals, sent unchanged with each request.
        params.addBodyParameter("client_type","2");
        params.addBodyParameter("device_type","1");
        params.addBodyParameter("phone",LocalParameter.getInstance().getPhone());
        params.addBodyParameter("content",advice);
        HttpUtils http  = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                PathConfig.ADVICE,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // A body without a status object throws inside this try and is only
                            // printed, so the screen stays open with no message.
                            if (obj.getJSONObject("status").getIntValue("code")==10008) {
                                Toast.makeText(getApplicationContext(),"反馈成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }else if (obj.getJSONObject("status").getIntValue("code")==10001) {
                                Toast.makeText(getApplicationContext(),"请重新登陆", Toast.LENGTH_SHORT).show();
                                // AppExit runs before the login screen starts.
                                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called
                                // on the application context, not on an Activity.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(),obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure leaves the screen open with the text still in place,
                        // so the user can tap save again.
                        stopDialog();
                        Toast.makeText(getApplicationContext(),"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
