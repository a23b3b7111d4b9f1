/*
 * Shows the signed-in user's gold balance. onCreate binds the single text view and at once
 * requests the balance, and the success callback writes data.msg.gold into it. Status 10008 shows
 * the value, 10001 exits to the login screen, and any other code toasts the server's message.
 */
package com.renbevia.tnpd.ui;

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

public class TuniaoMoneyActivity extends TnBaseActivity{
    private TextView mTvMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuniao_money);
        setTitle("途鸟金币");
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        // Called after mTvMoney is bound, since the success callback writes straight into it.
        myGold();
    }

    /**
     * 我的金币
     */
    private void myGold() {
        showDialog();
        RequestParams params = new RequestParams();
        // The session is sent as uid plus the stored ucode under the token key; client_type and
        // device_type are fixed values.
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETMONEY ,params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if(obj.getJSONObject("status").getIntValue("code") == 10008){
                        // The balance is read as a string, so it is shown exactly as the server
                        // formats it.
                        mTvMoney.setText(""+obj.getJSONObject("data").getJSONObject("msg").getString("gold"));
                    }else if(obj.getJSONObject("status").getIntValue("code") == 10001){//需要重新登陆
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    }else{
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is only printed; the dialog was already stopped
                    // and the text view keeps its layout value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure shows a message and leaves the balance unset; nothing retries
                // the request.
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
