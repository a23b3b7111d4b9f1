package com.renbevia.tnpd.media;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.MediaPlayUtil;

/**
 * Plays a voice recording and animates the given ImageView while it plays. The playing itself is
 * {@link MediaPlayUtil}'s.
 */
public class PlayVoiceUtil {
    private static PlayVoiceUtil playVoiceUtil;

    private ImageView animatedView;
    private Drawable originalDrawable;

    private PlayVoiceUtil() {
    }

    public static PlayVoiceUtil getInstance() {
        if (playVoiceUtil == null) {
            playVoiceUtil = new PlayVoiceUtil();
        }
        return playVoiceUtil;
    }

    /**
     * Plays path (a file path or a URL) from its start, with imageView showing the voice
     * animation until it ends.
     */
    public void startPlayVoice(ImageView imageView, String path) {
        stopVoice();
        animatedView = imageView;
        originalDrawable = imageView.getDrawable();
        imageView.setImageResource(R.drawable.voice_anim);
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageView.getDrawable()).start();
        }
        MediaPlayUtil.getInstance().setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAnimation();
            }
        });
        MediaPlayUtil.getInstance().play(path);
    }

    /**
     * Stops playing and the animation.
     */
    public void stopVoice() {
        MediaPlayUtil.getInstance().stop();
        stopAnimation();
    }

    private void stopAnimation() {
        if (animatedView == null) {
            return;
        }
        if (animatedView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) animatedView.getDrawable()).stop();
        }
        animatedView.setImageDrawable(originalDrawable);
        animatedView = null;
        originalDrawable = null;
    }
}
