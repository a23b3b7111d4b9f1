/*
 * Lets the user request an invoice. On creation it fetches the amount that can be invoiced and
 * shows it in two labels. A submit handler checks the form, then posts the invoice request. Both
 * requests send the same uid, token, client_type and device_type parameters. Each shows a dialog
 * before sending and stops it in its callbacks. Code 10008 is handled as success, 10001 exits the
 * app and opens the login screen, and any other code toasts the server's status message.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.PhoneInfoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FaPiaoActivity extends TnBaseActivity {
    /**
     * The activity itself, used as the context for toasts and intents, including inside the
     * anonymous request callbacks.
     */
    private Context c = this;

    /**
     * tv_jing_e and tv_ke_jing_e both receive the same server value; the text of tv_ke_jing_e is
     * later sent as the invoice amount.
     */
    private TextView et_piao_tou, et_shoujianrene, et_tel, et_addr,
            tv_jing_e, tv_ke_jing_e;// 钱包的剩余总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fapiao);
        setTitle("开具发票");
        findView();
        initBackBtn();
    }

    /**
     * Besides binding views, this wires the right-hand title image to the invoice history screen
     * and starts the amount fetch, so the request goes out during onCreate, before initBackBtn
     * runs.
     */
    private void findView() {
        setRightImg(R.drawable.kaipiaolis);
        et_piao_tou = (TextView) findViewById(R.id.et_piao_tou);
        tv_jing_e = (TextView) findViewById(R.id.tv_jing_e);
        tv_ke_jing_e = (TextView) findViewById(R.id.tv_ke_jing_e);
        et_shoujianrene = (TextView) findViewById(R.id.et_shoujianrene);
        et_tel = (TextView) findViewById(R.id.et_tel);
        et_addr = (TextView) findViewById(R.id.et_addr);
        findViewById(R.id.fl_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(c, FaPiaoLiShiActivity.class);
                startActivity(intent);
            }
        });
        // Until this request succeeds, the amount labels keep whatever text the layout gives them.
        canMoney();
    }

    /**
     * The fields are checked in order and the method stops at the first failure with its own
     * toast; setInvoice runs only when all four pass. The phone must satisfy
     * PhoneInfoUtils.checkPhone, not merely be non-empty.
     */
    public void onKaiPiao(View view) {
        if (TextUtils.isEmpty(et_piao_tou.getText().toString())) {
            Toast.makeText(c, "请填写开票抬头！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_shoujianrene.getText().toString())) {
            Toast.makeText(c, "请填写收件人！", Toast.LENGTH_SHORT).show();
        } else if (!PhoneInfoUtils.checkPhone(et_tel.getText().toString())) {
            Toast.makeText(c, "请填写正确联系电话！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_addr.getText().toString())) {
            Toast.makeText(c, "请填写详细地址！", Toast.LENGTH_SHORT).show();
        } else {
            setInvoice();
        }
    }

    /**
     * 获取可开票金额
     */
    private void canMoney() {
        // The dialog shown here is stopped in onFailure, and at the start of onSuccess before any
        // parsing.
        showDialog();
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        // The client_type and device_type values are fixed, and setInvoice sends the same ones.
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CANMONEY, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // stopDialog comes first inside the try, so the dialog is still dismissed if
                    // parsing the response throws. Such exceptions are only printed, with no
                    // toast.
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // On success the amount is read from data.msg.data and written to both labels
                    // as a string.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        //可用余额
                        tv_jing_e.setText(obj.getJSONObject("data").getJSONObject("msg").getString("data"));
                        tv_ke_jing_e.setText(obj.getJSONObject("data").getJSONObject("msg").getString("data"));
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        // Starting an activity from a non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        // Any other code shows the server-supplied status.msg.
                        Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A transport failure gives a generic network toast and leaves the amount labels
                // unchanged.
                stopDialog();
                Toast.makeText(c, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 申请发票
     */
    private void setInvoice() {
        // The request combines the session parameters, the four form fields, the displayed amount
        // and two fixed values for content and pay_type.
        showDialog();
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("fa_tai", et_piao_tou.getText().toString()); // 发票抬头
        params.addBodyParameter("content", "配送服务费"); // 发票内容
        // The amount is sent exactly as the label shows it, with no parsing, so it is whatever
        // canMoney last wrote or the layout's own text.
        params.addBodyParameter("inv_money", tv_ke_jing_e.getText().toString()); // 发票金额
        params.addBodyParameter("shoujianren", et_shoujianrene.getText().toString()); // 收件人
        params.addBodyParameter("tel", et_tel.getText().toString()); // 收件人联系电话
        params.addBodyParameter("addr", et_addr.getText().toString()); // 收件人地址
        params.addBodyParameter("pay_type", "货到付款"); // 付款方式
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.INVOICE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // Here the success message comes from data.msg, while canMoney reads
                    // data.msg.data.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        Toast.makeText(c, obj.getJSONObject("data").getString("msg"), Toast.LENGTH_SHORT).show();
                        // After a successful request the screen closes, returning to the previous
                        // one.
                        finish();
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                stopDialog();
                Toast.makeText(c, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
