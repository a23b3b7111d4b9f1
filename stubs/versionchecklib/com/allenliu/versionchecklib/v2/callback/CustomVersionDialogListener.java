package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/**
 * Stand-in for versionchecklib v2's CustomVersionDialogListener (the library isn't served): makes the dialog
 * that offers the update. Its views with the ids {@code versionchecklib_version_dialog_commit} and
 * {@code versionchecklib_version_dialog_cancel} start the download and close it.
 */
public interface CustomVersionDialogListener {

    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
