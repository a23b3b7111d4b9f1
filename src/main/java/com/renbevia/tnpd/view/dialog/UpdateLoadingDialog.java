/*
 * Shows the dialog_update_loading layout in a window of fixed width that a touch outside does not
 * close.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.renbevia.tnpd.R;

import xw.library.util.ScreenUtil;

public class UpdateLoadingDialog extends Dialog {

    /**
     * Width is 0.8 times the screen width, cut down by the int cast, so 1440 px gives 1152. Only
     * outside touches are disabled, so the back key can still cancel.
     */
    public UpdateLoadingDialog(@NonNull Context context) {
        super(context,R.style.DialogTheme);
        findView(context);
        this.setCanceledOnTouchOutside(false);
        this.getWindow().setLayout((int) (0.8*ScreenUtil.getInstance(context).getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void findView(Context context) {
        View v = View.inflate(context, R.layout.dialog_update_loading,null);
        this.setContentView(v);
    }

}
