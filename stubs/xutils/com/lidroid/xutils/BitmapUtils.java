/*
 * Stand-in for xUtils 2's BitmapUtils (the library isn't served): loads an image URL through
 * Glide 3 and hands the bitmap to a BitmapLoadCallBack.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;
    /** The load running for each container, so a recycled list row drops its previous load. */
    private final Map<View, SimpleTarget<Bitmap>> running = new WeakHashMap<>();

    public BitmapUtils(Context context) {
        // Like xUtils, loads are not tied to the screen's lifecycle: a late display() after the
        // activity finished must not fail.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Shown in the container while the image loads. */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    /** Handed to onLoadFailed when the image cannot be loaded. */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    /**
     * Loads uri asynchronously, shows the loading image in the container meanwhile, then calls
     * onLoadCompleted with the bitmap (or onLoadFailed) on the main thread.
     */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        SimpleTarget<Bitmap> previous = running.remove(container);
        if (previous != null) {
            Glide.clear(previous);
        }
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        if (loadingImage != 0) {
            config.setLoadingDrawable(ContextCompat.getDrawable(context, loadingImage));
        }
        if (loadFailedImage != 0) {
            config.setLoadFailedDrawable(ContextCompat.getDrawable(context, loadFailedImage));
        }
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (config.getLoadingDrawable() != null) {
                    setDrawable(container, config.getLoadingDrawable());
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                running.remove(container);
                callBack.onLoadCompleted(container, uri, resource, config, BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                running.remove(container);
                callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            }
        };
        running.put(container, target);
        BitmapTypeRequest<String> request = Glide.with(context).load(uri).asBitmap();
        request.into(target);
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }
}
