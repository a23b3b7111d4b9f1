/*
 * Cancels an order. The user ticks one or both reason check boxes, and the button posts the joined
 * reasons with status "7" to the edit-order endpoint for the order number from the "num" extra.
 * onCheckedChanged keeps the reasons list in step with the boxes, and the button refuses to send
 * while that list is empty. On success the activity finishes with result code 99; code 10001 sends
 * the user to login.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * 取消订单页面
 */
public class PaidanCancleActivity extends TnBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCbNotSend;
    private CheckBox mCbOther;
    /**
     * Labels of the ticked boxes in the order they were ticked; joined, they become the cancel
     * reason.
     */
    private List<String> reasons = new ArrayList<>();
    private Button mBtnCancel;
    /**
     * Order number from the "num" intent extra; null if the caller left it out, and sent as is.
     */
    private String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paidan_cancle);
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        num = getIntent().getStringExtra("num");
        setTitle("取消订单");
        mCbNotSend = (CheckBox) findViewById(R.id.cb_not_send);
        mCbOther = (CheckBox) findViewById(R.id.cb_other);
        mCbNotSend.setOnCheckedChangeListener(this);
        mCbOther.setOnCheckedChangeListener(this);
        mBtnCancel = (Button) findViewById(R.id.btn_paidan);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reasons is set at declaration, so in practice the size check is what blocks an
                // empty request.
                if (reasons!=null&&reasons.size()>0){
                    editOrders();
                }else {
                    Toast.makeText( getApplicationContext(), "请选择取消原因", Toast.LENGTH_SHORT ).show();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box's visible label is the reason text, so changing a label in the layout changes
        // what is sent.
        String text = buttonView.getText().toString();
        // Adds the label when the box becomes checked and the label is absent; in any other case
        // it removes the label if present, so the list holds each label at most once.
        if (isChecked && !reasons.contains(text)) {
            reasons.add(text);
        } else if (reasons.contains(text)) {
            reasons.remove(text);
        }
    }

    private void editOrders() {
        String reason = "";
        // Joins with a trailing comma, then strips it: ["A","B"] gives "A,B," and then "A,B". The
        // button only calls this with a non-empty list, so the comma check always passes.
        for (String s : reasons){
            reason += s+",";
        }
        if (reason.contains(",")){
            reason = reason.substring(0,reason.length()-1);
        }
        // Paired with the stopDialog call at the start of both callbacks.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("num", num);
        params.addBodyParameter("status", "7");
        params.addBodyParameter( "cancel", reason);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_ORDER_PATH,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Code 0 means the request succeeded; data.status then says how the
                            // cancel came out.
                            if (obj.getJSONObject("status").getIntValue("code") == 0) {
                                JSONObject objData = obj.getJSONObject("data");
                                int state = objData.getIntValue("status");
                                // Status 1 means the order was already taken; its num is saved to
                                // LocalParameter. Both branches set result 99 and close the
                                // screen.
                                if (state == 1) {

                                    setResult(99);
                                    Toast.makeText(getApplicationContext(), "订单已经被抢", Toast.LENGTH_SHORT).show();
                                    LocalParameter.getInstance().setNum(objData.getString("num"));
                                    finish();
                                } else {
                                    setResult(99);
                                    Toast.makeText(getApplicationContext(), "取消订单成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance()
                                        .getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance()
                                        .getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A body that cannot be parsed, or that lacks a status or data object,
                            // lands here; the dialog is already stopped, but the user sees no
                            // message.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On network failure the dialog stops and a toast shows, while the screen
                        // stays open so the button can be pressed again.
                        stopDialog();

                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();

                    }
                });
    }
}
