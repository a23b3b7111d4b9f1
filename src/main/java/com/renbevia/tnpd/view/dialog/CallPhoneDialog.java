/*
 * Confirms a phone number and places a call to it, in a dialog 80% of the screen width. The number
 * shown in tvNumber is the one dialed, so setPhone changes both the text and the call target. OK
 * dials and closes; cancel only closes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;

import xw.library.util.ScreenUtil;

public class CallPhoneDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView tvNumber;
    TextView tvCancel;
    TextView tvOk;
    public CallPhoneDialog(@NonNull Context context,String phoneNumber) {
        super(context,R.style.DialogTheme);
        this.context =context;
        findView(context,phoneNumber);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getInstance(context).getScreenWidth()*0.8);
        getWindow().setAttributes(params);
    }

    private void findView(Context context,String phoneNumber){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_phone,null);
        setContentView(view);
        // Looked up on the dialog rather than on view; this works because setContentView has
        // already run.
        tvNumber = findViewById(R.id.tv_phone);
        tvNumber.setText(phoneNumber);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvOk = view.findViewById(R.id.tv_ok);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    public void setPhone(String phone){
        tvNumber.setText(phone);
    }
    @Override
    public void onClick(View view) {
        // Buttons are matched by id, and both paths end in dismiss().
        if(view.getId() ==R.id.tv_ok){
            call(tvNumber.getText().toString());
        }
        dismiss();
    }

    private void call(String number){
        Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
        // Without the CALL_PHONE permission a toast asks the user to enable it and the call is
        // skipped; onClick still dismisses the dialog.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "请打开拨打电话权限", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }
}
