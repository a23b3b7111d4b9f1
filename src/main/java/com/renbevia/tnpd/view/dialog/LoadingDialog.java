/*
 * Non-cancelable loading indicator using the loading theme and layout; showDialog and hideDialog
 * simply show and dismiss it.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.renbevia.tnpd.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.DialogLoadingTheme);
        setContentView(R.layout.dialog_loading);
        // The back button does not close it.
        setCancelable(false);
    }

    public void showDialog(){
        show();
    }
    public void hideDialog(){
        dismiss();
    }
}
