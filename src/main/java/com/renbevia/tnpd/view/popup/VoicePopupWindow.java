/*
 * Wraps a voice recording session in a centered popup whose image view is handed to
 * MediaRecordUtil. voiceShow shows the popup and starts recording, and voiceDismiss hides it and
 * closes the recording. After that, getAMRFilePath and getTime read the result from the same
 * recorder. A stop event from the recorder is relayed to the StopVoiceListener set by the caller.
 */
package com.renbevia.tnpd.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.media.MediaRecordUtil;

public class VoicePopupWindow extends PopupWindow {
    Context context;
    MediaRecordUtil mediaRecordUtil;
    ImageView imageView;
    public interface StopVoiceListener {
        public void stopVoice();
    }

    public StopVoiceListener stopVoiceListener;

    public VoicePopupWindow(Context context){
        this.context=context;
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Neither focusable nor outside-touchable, so touches outside do not close it; within this
        // class only voiceDismiss calls dismiss.
        setFocusable(false);
        setOutsideTouchable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.popupwindow_voice, null);
        setContentView(v);
        findView(v);
    }

    private void findView(View v){
        imageView= (ImageView) v.findViewById(R.id.img_voice);
        mediaRecordUtil=MediaRecordUtil.getInstance(context,imageView);
        mediaRecordUtil.setStopVoiceListener(new MediaRecordUtil.StopVoiceListener() {
            @Override
            public void stopVoice() {
                // Forwards to the caller's listener, which must be set before the recorder signals
                // a stop.
                stopVoiceListener.stopVoice();
            }
        });
    }

    public void setStopVoiceListener(StopVoiceListener stopVoiceListener) {
        this.stopVoiceListener = stopVoiceListener;
    }

    public void voiceShow(){
        // Anchored to the window decor view, so context must be an Activity or this cast throws
        // ClassCastException.
        showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER,0,0);
        if(mediaRecordUtil==null){
            return;
        }
        mediaRecordUtil.startRecord();
    }

    public void voiceDismiss(){
        dismiss();
        if(mediaRecordUtil==null){
            return;
        }
        mediaRecordUtil.closeRecord();
    }

    public String getAMRFilePath(){
        return mediaRecordUtil.getAMRFilePath();
    }
    public int getTime(){
        return mediaRecordUtil.getTime();
    }
}
