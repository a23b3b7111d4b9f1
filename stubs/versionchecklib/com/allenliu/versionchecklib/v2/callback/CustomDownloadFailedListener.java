package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/**
 * Stand-in for versionchecklib v2's CustomDownloadFailedListener (the library isn't served): makes the dialog
 * shown when the download fails. Its views with the ids {@code versionchecklib_failed_dialog_retry} and
 * {@code versionchecklib_failed_dialog_cancel} download again and close it.
 */
public interface CustomDownloadFailedListener {

    Dialog getCustomDownloadFailed(Context context, UIData versionBundle);
}
