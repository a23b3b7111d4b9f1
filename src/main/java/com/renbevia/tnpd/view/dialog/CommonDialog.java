/*
 * Confirmation dialog with an icon, a message and OK/cancel buttons, created only through Builder
 * because the constructor is private. Builder creates the dialog at once, so each setter writes
 * straight into its views and returns the Builder for chaining; build() returns that same dialog.
 * A button click calls the matching listener method, if one is set, and then dismisses. Each new
 * Builder sets the static builder field, which is cleared when its dialog detaches.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import xw.library.util.ScreenUtil;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private CommonDialog(Context context) {
        super(context, R.style.DialogTheme);
        findView(context);
        setCanceledOnTouchOutside(true);
        // Width is 80% of the screen width, and the height wraps the content.
        getWindow().setLayout((int) (ScreenUtil.getInstance(context).getScreenWidth()*0.8),ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    ImageView imageView;
    TextView tvMsg;
    TextView tvCancel;
    TextView tvOk;
    CommonDialogListener dialogListener;

    private void findView(Context context){
        View view = View.inflate(context,R.layout.dialog_common,null);
        setContentView(view);
        imageView = view.findViewById(R.id.iv);
        tvMsg = view.findViewById(R.id.tv_msg);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvOk = view.findViewById(R.id.tv_ok);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == tvCancel){
            if(dialogListener!=null){
                dialogListener.clickCancel();
            }
        }else if(view ==tvOk){
            if(dialogListener!=null){
                dialogListener.clickOK();
            }
        }
        // Reached for both buttons, so the dialog closes after the callback whether or not a
        // listener exists.
        dismiss();
    }

    void setDialogListener(CommonDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The identity check keeps a newer Builder, made for another dialog, from being cleared
        // when an older dialog detaches.
        if (builder != null && builder.commonDialog == this) {
            builder = null;
        }
    }

    /**
     * Holds the most recently created Builder until its dialog leaves the window; each new Builder overwrites it.
     */
    static  Builder builder;
    public static class Builder{
        Context mContext;
        CommonDialog commonDialog;
        public Builder(Context context) {
            builder = this;
            commonDialog =new CommonDialog(context);
            mContext = context;
        }

        public Builder setMsg(String msg){
            commonDialog.tvMsg.setText(msg);
            return this;
        }

        public Builder setIcon(int resId){
            commonDialog.imageView.setImageResource(resId);
            return this;
        }

        public Builder setOKTitle(String title){
            commonDialog.tvOk.setText(title);
            return this;
        }

        public Builder setCancelTitle(String title){
            commonDialog.tvCancel.setText(title);
            return this;
        }

        /**
         * Passing false leaves the layout as it is and does not bring back a cancel button hidden
         * earlier.
         */
        public Builder isHiddenCancel(boolean isHidden){
            if(isHidden){
                commonDialog.tvCancel.setVisibility(View.GONE);
                // With cancel gone, OK gets a fixed width of 40% of the screen width, e.g. 432 px
                // on a 1080 px wide screen, and fills its parent's height.
                commonDialog.tvOk.setLayoutParams(new LinearLayout.LayoutParams((int) (ScreenUtil.getInstance(mContext).getScreenWidth()*0.4), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return this;
        }

        public Builder setDialogListener(CommonDialogListener commonDialogListener){
            commonDialog.setDialogListener(commonDialogListener);
            return this;
        }

        /**
         * Returns the dialog the setters have already configured, so calling build() twice gives
         * the same instance.
         */
        public CommonDialog build(){
            return commonDialog;
        }
    }
    public interface CommonDialogListener{
        void clickCancel();
        void clickOK();
    }
}
