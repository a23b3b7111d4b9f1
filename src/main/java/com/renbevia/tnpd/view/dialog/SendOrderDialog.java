/*
 * A confirmation dialog, 80% of the screen width, shows a message set through setText. Tapping the
 * message calls onPrice, OK calls clickOK, and cancel calls no listener method; all three then
 * close the dialog.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import xw.library.util.ScreenUtil;

public class SendOrderDialog extends Dialog implements View.OnClickListener {

    TextView tv;
    TextView tvCancel;
    TextView tvOk;
    private SendOrderListener sendOrderListener;

    public SendOrderDialog(Context context) {
        super(context, R.style.DialogTheme);
        findView(context);
        // Touches outside the window leave it open, so it closes only through its own views or the
        // back key.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout((int) (ScreenUtil.getInstance(context).getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void findView(Context context) {
        View v = View.inflate(context, R.layout.dialog_send_order, null);
        setContentView(v);
        tv = (TextView) v.findViewById(R.id.tv);
        tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        tvOk = (TextView) v.findViewById(R.id.tv_ok);
        tv.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * findView runs in the constructor, so the message can be set any time after construction.
     */
    public void setText(String str) {
        tv.setText(str);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv) {
            // sendOrderListener has no null check here, so it must be set before the message or OK
            // is tapped.
            sendOrderListener.onPrice();
        } else if (id == R.id.tv_ok) {
            sendOrderListener.clickOK();
        }
        dismiss();
    }

    public void setSendOrderListener(SendOrderListener sendOrderListener) {
        this.sendOrderListener = sendOrderListener;
    }

    public interface SendOrderListener {
        void cancel();

        void onPrice();

        void clickOK();
    }
}
