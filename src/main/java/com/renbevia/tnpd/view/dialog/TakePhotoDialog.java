/*
 * Shows a sheet at the bottom of the screen with three choices (take a photo, pick from storage,
 * cancel) and forwards the first two to an optional IOnPhotoClickListener. Every tap closes the
 * sheet.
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
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class TakePhotoDialog extends Dialog implements View.OnClickListener {
    TextView tvTake, tvFrom,tvCancel;
    IOnPhotoClickListener onPhotoClickListener;
    /**
     * Only width and gravity change here, so height comes from the theme and layout; gravity is
     * plain BOTTOM, unlike the bottom-centre of the other sheets.
     */
    public TakePhotoDialog(@NonNull Context context) {
        super(context,R.style.DialogTheme);
        findView(context);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity= Gravity.BOTTOM;

        this.getWindow().setAttributes(params);
        this.getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context){
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_take_photo,null);
        this.setContentView(v);
        tvTake  = (TextView) v.findViewById(R.id.tv_take);
        tvFrom  = (TextView) v.findViewById(R.id.tv_from);
        tvCancel  = (TextView) v.findViewById(R.id.tv_cancel);
        tvTake.setOnClickListener(this);
        tvFrom.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == tvTake){
            if(onPhotoClickListener != null){
                onPhotoClickListener.takePhoto();
            }
        }else if(v == tvFrom){
            if(onPhotoClickListener != null){
                onPhotoClickListener.fromSdPhoto();
            }
        }

        this.dismiss();
    }

    /**
     * Can be set or replaced any time before a tap; null turns both actions into plain dismissals.
     */
    public void setOnPhotoClickListener(IOnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }


    public interface IOnPhotoClickListener{
        void takePhoto();
        void fromSdPhoto();
    }
}
