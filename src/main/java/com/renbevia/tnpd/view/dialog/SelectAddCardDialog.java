/*
 * A bottom sheet offers two choice rows, tv_zfb and tv_bank, plus a cancel button. Tapping a row
 * calls the matching OnTextClickListener method and then dismisses; cancel only dismisses.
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
import android.widget.Button;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class SelectAddCardDialog extends Dialog implements View.OnClickListener {

    Button btnCancel;
    TextView tvZfb;
    TextView tvBank;
    OnTextClickListener onTextClickListener;

    public SelectAddCardDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        findView(context);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_add_card, null);
        setContentView(v);
        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        tvZfb = (TextView) v.findViewById(R.id.tv_zfb);
        tvBank = (TextView) v.findViewById(R.id.tv_bank);
        btnCancel.setOnClickListener(this);
        tvZfb.setOnClickListener(this);
        tvBank.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_bank) {
            // onTextClickListener is called without a null check, so it must be set before a
            // choice row is tapped.
            onTextClickListener.textBank();
        } else if (id == R.id.tv_zfb) {
            onTextClickListener.textZfb();
        }
        // Runs on every click, so cancel, which matches no branch, just closes the dialog.
        dismiss();
    }

    public void setOnTextClickListener(OnTextClickListener onTextClickListener) {
        this.onTextClickListener = onTextClickListener;
    }

    public interface OnTextClickListener {
        void textZfb();

        void textBank();
    }
}
