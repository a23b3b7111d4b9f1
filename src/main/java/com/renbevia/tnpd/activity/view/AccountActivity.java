/*
 * Shows the account's balance, voucher and gift-money amounts fetched from the server, and routes
 * the user to the recharge, withdrawal, gift-money and bill screens. account() posts an empty JSON
 * body, and setAccount stores the returned bean and fills the three amount views. The cash and
 * gold clicks do nothing until that bean has arrived. Any screen started for a result that returns
 * result code 100 causes the account to be fetched again, so the amounts refresh after a recharge
 * or withdrawal that reports 100.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.AccountBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CommonDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 我的账户
 */
public class AccountActivity extends BaseActivity {
    /**
     * tvMoney holds the balance text, which is also passed on to the recharge screen when
     * tv_charge is tapped.
     */
    TextView tvMoney, tvGive, tvGold, tvCharge, tvCash;
    View layGold;
    /**
     * Last account returned by the server. It stays null until the first successful account()
     * call, and both the cash and gold branches check for that.
     */
    AccountBean bean;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_account;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tvMoney = findViewById(R.id.tv_money);
        tvGive = findViewById(R.id.tv_give);
        tvGold = findViewById(R.id.tv_gold);
        tvCharge = findViewById(R.id.tv_charge);
        tvCash = findViewById(R.id.tv_cash);
        layGold = findViewById(R.id.lay_gold);
    }

    @Override
    public void initListener() {
        super.initListener();
        // These views must already have been bound by initFindView, or these calls hit null
        // fields.
        tvCharge.setOnClickListener(this);
        tvCash.setOnClickListener(this);
        layGold.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("我的账户");
        // The right header slot shows text instead of an icon, and its taps arrive in
        // rightViewClick.
        ivRight.setVisibility(View.GONE);
        tvRight.setText("账单");
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.yellow));
    }

    @Override
    public void initGetData() {
        super.initGetData();
        account();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_charge://充值
                Intent intent = new Intent(context, AccountChargeActivity.class);
                // The balance text is passed exactly as displayed, so before the fetch completes
                // it is whatever text the layout gave tv_money.
                intent.putExtra("money", tvMoney.getText().toString());
                // Request code 0 is never checked in onActivityResult; only the result code
                // decides whether to refresh.
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_cash://提现
                if (bean == null)
                    break;
                // Mode picks the path. Modes 1 and 2 go on to the trade-password check, 3 prompts
                // for identity verification, 4 shows an under-review notice with only an OK
                // button, and any other value does nothing.
                switch (bean.getMode()) {
                    case 1:
                    case 2:
                        // Paypwd 0 shows the prompt to set a trade password, which opens
                        // PasswordActivity with type 5. Paypwd 1 opens the withdrawal screen, and
                        // any other value does nothing.
                        switch (bean.getPaypwd()) {
                            case 0:
                                new CommonDialog.Builder(context)
                                        .setOKTitle("去设置")
                                        .setCancelTitle("取消")
                                        .setMsg("为保障您的合法权益，请先设置交易密码才能使用提现功能！")
                                        .setDialogListener(new CommonDialog.CommonDialogListener() {
                                            @Override
                                            public void clickOK() {
                                                startActivityForResult(new Intent(context, PasswordActivity.class).putExtra("type", 5), 0);
                                            }

                                            @Override
                                            public void clickCancel() {

                                            }
                                        })
                                        .build().show();
                                break;
                            case 1:
                                // AccountCashActivity reads this "mode" extra to decide which
                                // bind-card screen its no-card prompt opens.
                                startActivityForResult(new Intent(context, AccountCashActivity.class).putExtra("mode", bean.getMode()), 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        new CommonDialog.Builder(context)
                                .setOKTitle("去认证")
                                .setCancelTitle("取消")
                                .setMsg("为保障您的合法权益，请先进行认证后才能使用提现功能！")
                                .setDialogListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void clickOK() {
                                        startActivityForResult(new Intent(context, PersonalIdentifyActivity.class), 0);
                                    }

                                    @Override
                                    public void clickCancel() {

                                    }
                                })
                                .build().show();
                        break;
                    case 4:
                        new CommonDialog.Builder(context)
                                .setOKTitle("知道了")
                                .setMsg("您提交的认证信息正在审核中，请稍后重试！")
                                .isHiddenCancel(true)
                                .build().show();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.lay_gold://礼金
                if (bean == null)
                    break;
                // The gift-money screen is started without a result, so returning from it does not
                // refresh the account.
                startActivity(new Intent(context, GoldActivity.class).putExtra("gold", bean.getGold()));
                break;
        }
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        // The bill screen is also started without a result, so coming back from it leaves the
        // shown amounts as they were.
        startActivity(new Intent(context, BillActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 triggers a refetch, whatever the request code. Any child started
        // for a result here (charge, cash, password or identity) can cause it.
        if (resultCode == 100)
            account();
    }

    public void account() {
        // The request carries an empty JSON object, so the account is selected by whatever the
        // service call adds, not by this body.
        JsonObject jsonObject = new JsonObject();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context)
                .account(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<AccountBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<AccountBean> result) {
                        AccountBean bean = result.data;
                        if (bean != null)
                            setAccount(bean);
                    }
                });
    }

    private void setAccount(AccountBean bean) {
        // Storing the bean here is what unlocks the cash and gold clicks.
        this.bean = bean;
        // Prefixing with an empty string turns each value into text. The "give" view shows the
        // voucher amount.
        tvGive.setText("" + bean.getVoucher());
        tvMoney.setText("" + bean.getBalance());
        tvGold.setText("" + bean.getGold());
    }
}
