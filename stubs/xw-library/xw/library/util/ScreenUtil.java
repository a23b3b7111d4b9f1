/* Stand-in for the private xw.library's ScreenUtil (no source or artifact known): screen size and dp conversion. */
package xw.library.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    private final Context context;

    private ScreenUtil(Context context) {
        this.context = context;
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    /** Screen width in pixels. */
    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
