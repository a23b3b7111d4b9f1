/*
 * Shows a sheet at the bottom of the screen with a sample image and three actions: take a photo,
 * pick one from storage, or cancel. The choice goes to an optional IOnPhotoClickListener. The
 * caller picks which of five sample images appears with setTintImageResource and registers the
 * listener; every tap dismisses the sheet.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class TakeIdentifyPicDialog extends Dialog implements View.OnClickListener {
    TextView tvTake, tvFrom,tvCancel;
    IOnPhotoClickListener onPhotoClickListener;

    ImageView iv;
    /**
     * Sized to full width and content height, pinned bottom-centre, on a white window background
     * with the shared dialog animation style.
     */
    public TakeIdentifyPicDialog(@NonNull Context context) {
        super(context,R.style.DialogTheme);
        findView(context);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.getWindow().setAttributes(params);
        this.getWindow().setBackgroundDrawableResource(R.color.white);
        this.getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context){
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_take_indentify,null);
        this.setContentView(v);
        tvTake  = (TextView) v.findViewById(R.id.tv_take);
        tvFrom  = (TextView) v.findViewById(R.id.tv_from);
        tvCancel  = (TextView) v.findViewById(R.id.tv_cancel);
        iv  = (ImageView) v.findViewById(R.id.iv);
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
     * Positions 0 to 4 select sfz1 to sfz5, so 2 shows sfz3; any other value leaves the current
     * image unchanged. It works right after construction, since findView has already found iv.
     */
    public void setTintImageResource(int position){
        if(position == 0){
            iv.setImageResource(R.drawable.sfz1);
        }else if(position == 1){
            iv.setImageResource(R.drawable.sfz2);
        }else if(position == 2){
            iv.setImageResource(R.drawable.sfz3);
        }else if(position == 3){
            iv.setImageResource(R.drawable.sfz4);
        }else if(position == 4){
            iv.setImageResource(R.drawable.sfz5);
        }
    }

    public void setOnPhotoClickListener(IOnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }


    /**
     * Separate from TakePhotoDialog.IOnPhotoClickListener despite the same two methods, so one
     * class serves both dialogs only by implementing each interface.
     */
    public interface IOnPhotoClickListener{
        void takePhoto();
        void fromSdPhoto();
    }
}
