package com.renbevia.tnpd.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * The recorder of {@link com.renbevia.tnpd.util.MediaRecordUtil} (AMR file, level shown in the
 * ImageView) plus the length of the last recording and a stop signal when a recording reaches
 * the longest allowed length.
 */
public class MediaRecordUtil extends com.renbevia.tnpd.util.MediaRecordUtil {
    /** Longest recording, in milliseconds. */
    private static final long MAX_RECORD_TIME = 60 * 1000;

    private static MediaRecordUtil mediaRecordUtil;

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StopVoiceListener stopVoiceListener;
    private long startTime;
    private long recordTime;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (stopVoiceListener != null) {
                stopVoiceListener.stopVoice();
            }
        }
    };

    public MediaRecordUtil(Context context, ImageView imageView) {
        super(context, imageView);
        this.imageView = imageView;
    }

    /**
     * The recorder for imageView; a new one when the level is to be shown in another view.
     */
    public static MediaRecordUtil getInstance(Context context, ImageView imageView) {
        if (mediaRecordUtil == null || mediaRecordUtil.imageView != imageView) {
            mediaRecordUtil = new MediaRecordUtil(context, imageView);
        }
        return mediaRecordUtil;
    }

    public void setStopVoiceListener(StopVoiceListener stopVoiceListener) {
        this.stopVoiceListener = stopVoiceListener;
    }

    @Override
    public void startRecord() {
        startTime = SystemClock.elapsedRealtime();
        recordTime = 0;
        super.startRecord();
        handler.postDelayed(maxTimeReached, MAX_RECORD_TIME);
    }

    @Override
    public void closeRecord() {
        handler.removeCallbacks(maxTimeReached);
        if (startTime != 0) {
            recordTime = SystemClock.elapsedRealtime() - startTime;
            startTime = 0;
        }
        super.closeRecord();
    }

    /**
     * Length of the last recording, in whole seconds.
     */
    public int getTime() {
        return (int) (recordTime / 1000);
    }

    public interface StopVoiceListener {
        void stopVoice();
    }
}
