/* Stand-in for xUtils 2's BitmapLoadCallBack (the library isn't served): the outcome of BitmapUtils.display, on the main thread. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /**
     * The bitmap is loaded; the callback shows it in the container itself.
     */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
                                         BitmapDisplayConfig config, BitmapLoadFrom from);

    /**
     * The load failed; drawable is the configured "load failed" image (may be null).
     */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
