/*
 * Bottom sheet that offers to dial the number passed to its constructor. It spans the full width,
 * uses the dialog window animation, and closes after a click on either of its two views. Dialing
 * uses ACTION_CALL, which needs the CALL_PHONE runtime permission.
 */
package com.renbevia.tnpd.view.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.http.ContentUrl;

public class CallDialog extends Dialog implements View.OnClickListener {
    String number;
    Context context;
    TextView tvCall;
    TextView tvCancel;

    public CallDialog(@NonNull Context context, String number) {
        super(context,R.style.DialogTheme);
        this.context = context;
        this.number = number;
        findView(context);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }
    private void findView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call,null);
        setContentView(view);
        tvCall = view.findViewById(R.id.tv_call);
        tvCancel = view.findViewById(R.id.tv_cancel);
        // The label shows ContentUrl.PHONE, while call() dials the number field given to the
        // constructor.
        tvCall.setText(ContentUrl.PHONE);
        tvCall.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==tvCall){
            call(number);
        }
        // Runs for both views, so the dialog closes whether or not a call started.
        dismiss();
    }

    private void call(String number){
        Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
        // Without CALL_PHONE the method returns silently and no call is placed; startActivity is
        // reached only when the permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }
}
