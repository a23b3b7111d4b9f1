package com.renbevia.tnpd.util;

import android.widget.TextView;

import java.util.Locale;

/**
 * Countdown of a waiting time, written into a TextView once a second as "mm:ss" ("HH:mm:ss" from
 * one hour up). It is the countdown of {@link MyCountTimer} with a TextView in place of the code
 * button, and tells its listener when the time is up.
 */
public class WaitTimer extends MyCountTimer {
    private final TextView textView;
    private IOnFinishListener listener;

    /**
     * @param textView the view showing the time left
     * @param lastTime the time left, in milliseconds
     */
    public WaitTimer(TextView textView, long lastTime) {
        super(lastTime, 1000);
        this.textView = textView;
        textView.setText(format(lastTime));
    }

    public void setListener(IOnFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText(format(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        textView.setText(format(0));
        if (listener != null) {
            listener.onFinish();
        }
    }

    private static String format(long millis) {
        long seconds = (millis + 999) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }

    public interface IOnFinishListener {
        void onFinish();
    }
}
