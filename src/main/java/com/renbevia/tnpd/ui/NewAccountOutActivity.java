package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;

/**
 * Withdraws from the account balance to the default withdrawal account. The balance and the
 * default account are reloaded on every resume, so an account chosen or added in
 * NewCardShowActivity shows on return. Submitting sends the amount, the account number and the
 * trade password (set in UserPayPwdActivity); on success the screen closes with result 99.
 * NewYongJinAccountOutActivity does the same for the commission.
 */
public class NewAccountOutActivity extends TnBaseActivity implements View.OnClickListener {

    private TextView tvMoney, tvFee, tvCard, tvSetPwd;
    private View layCard;
    private EditText etMoney, etPayPwd;
    private Button btnSubmit;
    /**
     * What can be withdrawn, from the last balance load.
     */
    private double balance;
    /**
     * The default withdrawal account ({id, bank_id, type, num}); null while none is set.
     */
    private JSONObject card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_out);
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        setTitle(getCashTitle());
        findView();
    }

    /** The screen's title. */
    protected String getCashTitle() {
        return "提现";
    }

    /** Where the balance comes from. */
    protected String getBalancePath() {
        return PathConfig.GETMONEY;
    }

    /** The field of data.msg holding the balance. */
    protected String getBalanceKey() {
        return "money";
    }

    /** Where the withdrawal is sent. */
    protected String getCashPath() {
        return PathConfig.CASH;
    }

    private void findView() {
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvFee = (TextView) findViewById(R.id.tv_fee);
        layCard = findViewById(R.id.lay_card);
        tvCard = (TextView) findViewById(R.id.tv_card);
        etMoney = (EditText) findViewById(R.id.et_money);
        etPayPwd = (EditText) findViewById(R.id.et_pay_pwd);
        tvSetPwd = (TextView) findViewById(R.id.tv_set_pwd);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        layCard.setOnClickListener(this);
        tvSetPwd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lay_card:
            // Choosing, adding and deleting accounts happen in the account list.
            startActivity(new Intent(this, NewCardShowActivity.class));
            break;
        case R.id.tv_set_pwd:
            startActivity(new Intent(this, UserPayPwdActivity.class));
            break;
        case R.id.btn_submit:
            if (validate()) {
                withdraw();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Checks in this order: an account is set, an amount above 0 and not above the balance is
     * entered, the trade password is entered. Only the first failure is reported.
     */
    private boolean validate() {
        if (card == null) {
            Toast.makeText(getApplicationContext(), "请先添加提现账户", Toast.LENGTH_SHORT).show();
            return false;
        }
        double money;
        try {
            money = Double.parseDouble(etMoney.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (money <= 0) {
            Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (money > balance) {
            Toast.makeText(getApplicationContext(), "提现金额大于可提现金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etPayPwd.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入交易密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private RequestParams authParams() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        return params;
    }

    /**
     * Handles the codes every request shares: 10001 logs out to the login screen, any other code
     * but 10008 shows the server's message. Returns whether the code was 10008.
     */
    private boolean checkStatus(JSONObject obj) {
        int code = obj.getJSONObject("status").getIntValue("code");
        if (code == 10008) {
            return true;
        }
        if (code == 10001) {
            Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
            App.getInstance().AppExit(true);
            Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().getApplicationContext().startActivity(i);
        } else {
            Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * 可提现金额. The default account is loaded after it, so only one loading dialog is up at a
     * time.
     */
    private void loadBalance() {
        showDialog();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, getBalancePath(), authParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (checkStatus(obj)) {
                                JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
                                balance = msg.getDoubleValue(getBalanceKey());
                                tvMoney.setText(msg.getString(getBalanceKey()));
                                // Only the commission summary carries a fee.
                                String fee = msg.getString("fee");
                                if (TextUtils.isEmpty(fee)) {
                                    tvFee.setVisibility(View.GONE);
                                } else {
                                    tvFee.setVisibility(View.VISIBLE);
                                    tvFee.setText("手续费：" + fee);
                                }
                                loadCard();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 默认提现账户
     */
    private void loadCard() {
        showDialog();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.DEFBANK, authParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            card = null;
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject data = obj.getJSONObject("data");
                                JSONObject msg = data == null ? null : data.getJSONObject("msg");
                                if (msg != null && !TextUtils.isEmpty(msg.getString("num"))) {
                                    card = msg;
                                }
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                checkStatus(obj);
                                return;
                            }
                            // Any other code means no account is set yet.
                            showCard();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the account as the account list does: type "2" (Alipay) in full, a bank card by its
     * last four digits.
     */
    private void showCard() {
        if (card == null) {
            tvCard.setText("添加提现账户");
            return;
        }
        String num = card.getString("num");
        if ("2".equals(card.getString("type"))) {
            tvCard.setText("支付宝 " + num);
        } else {
            tvCard.setText("银行卡 尾号" + num.substring(Math.max(0, num.length() - 4)));
        }
    }

    /**
     * 提现
     */
    private void withdraw() {
        showDialog();
        RequestParams params = authParams();
        params.addBodyParameter("money", etMoney.getText().toString().trim());
        params.addBodyParameter("num", card.getString("num"));
        params.addBodyParameter("pay_pwd", etPayPwd.getText().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, getCashPath(), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (checkStatus(obj)) {
                                Toast.makeText(getApplicationContext(), "提现申请已提交",
                                        Toast.LENGTH_SHORT).show();
                                setResult(99);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
