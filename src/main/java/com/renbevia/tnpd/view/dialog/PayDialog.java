/*
 * A bottom sheet shows an amount and a balance and offers two payment rows: lay_zfb sets payType
 * to 2 and lay_wx sets it to 1. Tapping a row checks its CheckedTextView and unchecks the other.
 * Commit passes the current payType to PayListener, and recharge calls onRecharge; neither closes
 * the dialog.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class PayDialog extends Dialog implements View.OnClickListener {

    RelativeLayout layZfb;
    RelativeLayout layWx;
    CheckedTextView ctvWx;
    CheckedTextView ctvZfb;
    TextView tvBalance;
    TextView tvMoney;
    TextView btnRecharge;
    TextView btnCommit;

    /**
     * Starts at 2, the value the lay_zfb row sets; whether ctv_zfb starts checked is up to the
     * layout.
     */
    int payType = 2;
    PayListener payListener;

    public PayDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        findView(context);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        setContentView(v);
        layZfb = (RelativeLayout) v.findViewById(R.id.lay_zfb);
        layWx = (RelativeLayout) v.findViewById(R.id.lay_wx);
        ctvWx = (CheckedTextView) v.findViewById(R.id.ctv_wx);
        ctvZfb = (CheckedTextView) v.findViewById(R.id.ctv_zfb);
        tvBalance = (TextView) v.findViewById(R.id.tv_balance);
        tvMoney = (TextView) v.findViewById(R.id.tv_money);
        btnRecharge = (TextView) v.findViewById(R.id.btn_recharge);
        btnCommit = (TextView) v.findViewById(R.id.btn_commit);
        layZfb.setOnClickListener(this);
        layWx.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    /**
     * Call after construction, once the views exist. Doubles are joined as text, so 12.5 shows as
     * 12.5 and 10 shows as 10.0.
     */
    public void setView(double money, double balance) {
        tvMoney.setText(money + "");
        tvBalance.setText("可用余额" + balance + "元");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lay_zfb) {
            // Setting both boxes on every tap keeps exactly one of them checked.
            ctvZfb.setChecked(true);
            ctvWx.setChecked(false);
            payType = 2;
        } else if (id == R.id.lay_wx) {
            ctvWx.setChecked(true);
            ctvZfb.setChecked(false);
            payType = 1;
        } else if (id == R.id.btn_commit) {
            // payListener is used without a null check, so it must be set before commit or
            // recharge is tapped.
            payListener.onPay(payType);
        } else if (id == R.id.btn_recharge) {
            payListener.onRecharge();
        }
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public interface PayListener {
        void onPay(int payType);

        void onRecharge();
    }
}
