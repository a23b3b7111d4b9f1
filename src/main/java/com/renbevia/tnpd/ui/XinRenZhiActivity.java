/*
 * Shows the credit record of the user whose id arrives in the "id" intent extra. findView binds
 * the four text views and immediately calls getShipper. getShipper posts that id as user_id, with
 * the caller's uid and token, to PathConfig.GETCREDIT and fills the views from data.msg when the
 * status code is 10008. The progress dialog opened before the request is closed in both callbacks.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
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

public class XinRenZhiActivity extends TnBaseActivity {

    private TextView tv_yiban,tv_jiaozhong,tv_yanzhong,tv_fen;
    /**
     * Captured at construction so the anonymous callbacks can show toasts against this activity.
     */
    private Context context = this;
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinrenzhi);
        setTitle("信任值");
        findView();
        initBackBtn();
    }

    private void findView(){
        // Read before getShipper runs, because the request sends it as user_id.
        id = getIntent().getStringExtra("id");
        tv_fen = (TextView) findViewById(R.id.tv_fen);
        tv_yiban = (TextView) findViewById(R.id.tv_yiban);
        tv_jiaozhong = (TextView) findViewById(R.id.tv_jiaozhong);
        tv_yanzhong = (TextView) findViewById(R.id.tv_yanzhong);
        // The request starts from findView, so loading begins as soon as onCreate binds the
        // layout.
        getShipper();
    }

    private void getShipper() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token",
                LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        // uid and token identify the signed-in caller, while user_id names whose credit is
        // fetched.
        params.addBodyParameter("user_id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETCREDIT, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON
                                    .parseObject(responseInfo.result);
                            if (obj.getJSONObject("status")
                                    .getIntValue("code") == 10008) {
                                // For example, a msg of {credit: 90, s_times: 2, ss_times: 1,
                                // sss_times: 0} shows 90 on its own and 2分, 1分 and 0分 in the other
                                // three views; credit gets no suffix.
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                                tv_fen.setText(object.getString("credit"));
                                tv_yiban.setText(object.getString("s_times")+"分");
                                tv_jiaozhong.setText(object.getString("ss_times")+"分");
                                tv_yanzhong.setText(object.getString("sss_times")+"分");
                            } else if (obj.getJSONObject("status")
                                    .getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                // Code 10001 clears the app through AppExit(true) and opens
                                // LoginActivity from the application context, which is why
                                // FLAG_ACTIVITY_NEW_TASK is added.
                                App.getInstance().AppExit(true);
                                Intent intent = new Intent(App.getInstance()
                                        .getApplicationContext(),
                                        LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(intent);
                            } else {
                                // Any other code shows the status msg and leaves the views
                                // unfilled.
                                Toast.makeText(context,
                                        obj.getJSONObject("status").getString(
                                                "msg"), Toast.LENGTH_SHORT)
                                        .show();

                            }
                        } catch (Exception e) {
                            // A malformed response or a missing field ends here; the exception is
                            // only printed, so the views keep whatever the layout gave them.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        stopDialog();
                        Toast.makeText(context, "获取数据失败，请检查您的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
