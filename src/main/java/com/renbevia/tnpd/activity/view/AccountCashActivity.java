/*
 * Withdrawal screen that loads the balance, fee text and bound bank card from withdrawPage, lets
 * the user pick or bind a card, and submits the withdrawal. setWithdrawPage stores the bean and
 * switches between the card row and the no-card prompt. check() then validates the entered amount,
 * trade password and card against that bean before confirm() posts them. Returning from the card
 * list, or from any child that reports result 100, reloads the page. A successful withdrawal
 * finishes with result 100 so the calling screen can refresh.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.CashBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.TextUtil;
import xw.library.view.inputText.CashierInputFilter;

/**
 * 账户提现
 */
public class AccountCashActivity extends BaseActivity {
    TextView tvMoney, tvBank, tvBankName, tvTip, btnCash;
    ImageView ivBankImg;
    EditText etMoney, etPwd;
    View tvNoneBank, layBank;
    /**
     * Read from the "mode" extra in initSetView and defaults to 0 when the extra is absent. In
     * that case tapping the no-card prompt opens nothing.
     */
    int mode;//1.个人 2.企业
    /**
     * Null until withdrawPage succeeds, and check() refuses to submit while it is null.
     */
    CashBean bean;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_cash;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tvMoney = findViewById(R.id.tv_money);
        etMoney = findViewById(R.id.et_money);
        tvTip = findViewById(R.id.tv_tip);
        tvNoneBank = findViewById(R.id.tv_none_bank);
        layBank = findViewById(R.id.lay_bank);
        ivBankImg = findViewById(R.id.iv_bank_img);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBank = findViewById(R.id.tv_bank);
        etPwd = findViewById(R.id.et_pwd);
        btnCash = findViewById(R.id.btn_cash);
    }

    @Override
    public void initListener() {
        super.initListener();
        tvNoneBank.setOnClickListener(this);
        layBank.setOnClickListener(this);
        btnCash.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("提现");
        mode = getIntent().getIntExtra("mode", 0);
        InputFilter[] filters = {new CashierInputFilter()};
        etMoney.setFilters(filters);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        withdrawPage();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_none_bank://未绑定银行卡
                // Only modes 1 and 2 have a bind-card screen; any other value falls through
                // without starting anything.
                switch (mode) {
                    case 1:
                        startActivityForResult(new Intent(context, AddCardActivity.class), 0);
                        break;
                    case 2:
                        startActivityForResult(new Intent(context, AddCardCompanyActivity.class), 0);
                        break;
                }
                break;
            case R.id.lay_bank://银行卡
                // Request code 100 makes onActivityResult reload on return whatever result the
                // card list sets, so a newly chosen or added card is shown.
                startActivityForResult(new Intent(context, CardListActivity.class).putExtra("mode", mode), 100);
                break;
            case R.id.btn_cash://提现
                if (check())
                    confirm();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition reloads the page: returning from the card list always does, while other
        // children only do when they set result 100.
        if (requestCode == 100 || resultCode == 100)
            withdrawPage();
    }

    private void setWithdrawPage(CashBean bean) {
        this.bean = bean;
        tvMoney.setText("" + bean.getBalance());
        tvTip.setText(bean.getPoundage());
        // The card row is shown only when a pay type exists and has a non-empty bank name;
        // otherwise the bind prompt is shown instead.
        if (bean.getPayType() != null && !TextUtil.isEmpty(bean.getPayType().getBank())) {
            tvNoneBank.setVisibility(View.GONE);
            layBank.setVisibility(View.VISIBLE);
            //加载银行卡图片
            Glide.with(context).load(bean.getPayType().getType())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(ivBankImg);
            tvBankName.setText(bean.getPayType().getBank());
            tvBank.setText(bean.getPayType().getNum());
        } else {
            tvNoneBank.setVisibility(View.VISIBLE);
            layBank.setVisibility(View.GONE);
        }
    }

    public void withdrawPage() {
        JsonObject jsonObject = new JsonObject();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context)
                .withdrawPage(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<CashBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<CashBean> result) {
                        CashBean bean = result.data;
                        if (bean != null)
                            setWithdrawPage(bean);
                    }
                });
    }

    private boolean check() {
        String money = etMoney.getText().toString();
        // Checks run in order so the first failing rule shows its toast. The null-bean and
        // missing-card cases return false without any message.
        if (TextUtil.isEmpty(money)) {
            showToast("请输入提现金额");
            return false;
        }
        if (bean == null)
            return false;
        // The typed text is parsed as a double and compared strictly. With a balance of 100.0,
        // entering 100 passes but 100.01 is refused.
        if (Double.parseDouble(money) > bean.getBalance()) {
            showToast("提现金额大于可提现金额");
            return false;
        }
        if (TextUtil.isEmpty(etPwd.getText().toString())) {
            showToast("请输入交易密码");
            return false;
        }
        // A bankId of 0 counts as no usable card.
        if (bean.getPayType() == null || bean.getPayType().getBankId() == 0)
            return false;
        return true;
    }

    public void confirm() {
        JsonObject jsonObject = new JsonObject();
        // confirm() is only reached after check() passed, which guarantees bean and its pay type
        // are non-null here.
        jsonObject.addProperty("bankId", bean.getPayType().getBankId());
        jsonObject.addProperty("payPwd", etPwd.getText().toString());
        // The amount is sent as the typed string rather than the parsed number.
        jsonObject.addProperty("withdraw", etMoney.getText().toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context)
                .confirm(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel result) {
                        showToast(result.msg);
                        // Result 100 tells the caller to fetch balances again before this screen
                        // closes.
                        setResult(100);
                        finish();
                    }
                });
    }
}
