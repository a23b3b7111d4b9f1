/*
 * Lets the user tick one or more cancel reasons, add an optional typed comment, and post a
 * cancellation for the order whose "num" came in the launching intent. Each checkbox reports to
 * onCheckedChanged, which keeps the reasons list in step with the ticked labels. The cancel button
 * refuses to send while that list is empty. cancleOrder builds one comma-joined string, shows a
 * progress dialog and posts it. Its callback stops the dialog and acts on the status code: 0 sets
 * result 99 and closes, 10001 exits to login, and any other code shows the server's message.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.util.ArrayList;
import java.util.List;

public class MyOrderCancleActivity extends TnBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Order number from the intent extra "num", sent unchanged as the "num" body parameter.
     */
    private String num;
    /**
     * Labels of the ticked boxes, in the order they were added; both the cancel button and
     * cancleOrder read it.
     */
    private List<String> reasons = new ArrayList<String>();

    private Button mBtnCancle;

    private CheckBox mCbServiceNotBad;
    private CheckBox mCbNotSend;
    private CheckBox mCbDelayGet;
    private CheckBox mCbBagBroken;
    private CheckBox mCbOther;
    private CheckBox mCbNotAgree;

    private EditText mEtComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancle);
        setTitle("取消订单");
        num = getIntent().getStringExtra("num");
        // findView must run before the click listener is set below, since it is what assigns
        // mBtnCancle.
        findView();
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed comment alone is not enough; at least one box must be ticked before
                // anything is sent.
                if (reasons != null && reasons.size() > 0) {
                    cancleOrder();
                } else {
                    Toast.makeText(getApplicationContext(), "请选择取消原因", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void findView() {
        mBtnCancle = (Button) findViewById(R.id.btn_cancle);
        mCbServiceNotBad = (CheckBox) findViewById(R.id.cb_service_not_good);
        mCbNotSend = (CheckBox) findViewById(R.id.cb_not_send);
        mCbDelayGet = (CheckBox) findViewById(R.id.cb_delay_get);
        mCbBagBroken = (CheckBox) findViewById(R.id.cb_bag_broken);
        mCbOther = (CheckBox) findViewById(R.id.cb_other);
        mCbNotAgree = (CheckBox) findViewById(R.id.cb_not_agree);
        mEtComments = (EditText) findViewById(R.id.et_comments);

        // All six boxes share this activity as listener, so reasons are told apart only by label
        // text.
        mCbServiceNotBad.setOnCheckedChangeListener(this);
        mCbNotSend.setOnCheckedChangeListener(this);
        mCbDelayGet.setOnCheckedChangeListener(this);
        mCbBagBroken.setOnCheckedChangeListener(this);
        mCbOther.setOnCheckedChangeListener(this);
        mCbNotAgree.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The visible label is what ends up in the "cancel" parameter, so editing the layout text
        // changes what the server receives.
        String text = buttonView.getText().toString();
        if (isChecked && !reasons.contains(text)) {
            reasons.add(text);
        } else if (reasons.contains(text)) {
            // ArrayList.remove(Object) drops the first entry equal to the label.
            reasons.remove(text);
        }
    }

    /**
     * Joins the reasons with commas. For example, ["A","B"] first builds "A,B," and then the
     * trailing comma is cut to give "A,B". A typed comment follows after one more comma.
     */
    private void cancleOrder() {
        String reason = "";
        for (String s : reasons) {
            reason += s + ",";
        }
        if (reason.contains(",")) {
            reason = reason.substring(0, reason.length() - 1);
        }
        // EditText.length() counts raw characters, so whitespace-only input is still appended, for
        // example ["A"] with "  " gives "A,  ".
        if (mEtComments.length() > 0) {
            reason += "," + mEtComments.getText().toString();
        }
        // The dialog opens before the request and is closed in both callbacks; in onSuccess it is
        // closed before parsing, so a bad reply cannot leave it showing.
        showDialog();
        RequestParams params = new RequestParams();
        // uid and ucode come from the LocalParameter singleton and go with every request.
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("num", num);
        params.addBodyParameter("cancel", reason);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDER_CANCEL_USER_PATH, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            Log.d("msgstatus", obj.toString());
                            if (obj.getJSONObject("status").getIntValue("code") == 0) {
                                // Result 99 is what MyOrdersHisActivity.onActivityResult checks,
                                // together with request code 99, to reload its current tab from
                                // page one.
                                setResult(99);
                                Toast.makeText(getApplicationContext(), "取消订单成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                // Code 10001 closes the app's activities through AppExit and then
                                // opens the login screen.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                // An activity started from the application context rather than an
                                // activity needs FLAG_ACTIVITY_NEW_TASK.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON or lacks "status" is only printed; the user
                            // sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        stopDialog();
                        // On a network failure the screen stays open and the ticked reasons are
                        // kept, so the user can press cancel again.
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
