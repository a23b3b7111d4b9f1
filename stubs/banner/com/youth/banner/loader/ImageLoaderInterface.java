package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Banner 1.x's ImageLoaderInterface (the library isn't served): makes the view of one page
 * and fills it with one image.
 */
public interface ImageLoaderInterface<T extends View> {

    /** Loads the image at {@code path} (a URL, a file, a resource id, ...) into {@code view}. */
    void displayImage(Context context, Object path, T view);

    /** Makes the view for one page. */
    T createImageView(Context context);
}
