package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/**
 * Stand-in for versionchecklib v2's CustomDownloadingDialogListener (the library isn't served): makes the
 * dialog shown while the update downloads and shows its progress.
 */
public interface CustomDownloadingDialogListener {

    Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle);

    /** Called on the main thread whenever the downloaded percentage (0–100) changes. */
    void updateUI(Dialog dialog, int progress, UIData versionBundle);
}
