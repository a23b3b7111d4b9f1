/*
 * Stand-in for the private xw.library's RatingBar (no source or artifact known): a row of stars
 * drawn in code. Layout attributes read: android:numStars (default 5), android:rating (initial
 * score) and android:clickable (taps change the score; off by default, i.e. display only).
 */
package xw.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    /** Told the new score when the user taps a star. */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_ON = 0xFFFFB400;
    private static final int STAR_OFF = 0xFFDDDDDD;

    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int numStars = 5;
        float rating = 0;
        if (attrs != null) {
            // Sorted by attribute id, as obtainStyledAttributes needs.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.numStars, android.R.attr.rating});
            numStars = a.getInt(0, numStars);
            rating = a.getFloat(1, rating);
            a.recycle();
        }
        int size = (int) (18 * context.getResources().getDisplayMetrics().density);
        int gap = size / 6;
        for (int i = 0; i < numStars; i++) {
            ImageView starView = new ImageView(context);
            starView.setImageDrawable(starDrawable(size));
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = i < numStars - 1 ? gap : 0;
            final int count = i + 1;
            starView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled() && isClickable()) {
                        rate(count);
                    }
                }
            });
            // Touches go to the bar itself (onTouchEvent), so a display-only bar inside a list row
            // leaves them to the row.
            starView.setClickable(false);
            addView(starView, params);
        }
        setStar(rating);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    /**
     * Shows the score: whole stars filled, a fraction (e.g. 3.5) fills that part of the next star.
     */
    public void setStar(float star) {
        for (int i = 0; i < getChildCount(); i++) {
            float fill = Math.max(0, Math.min(1, star - i));
            Drawable d = ((ImageView) getChildAt(i)).getDrawable();
            ((LayerDrawable) d).getDrawable(1).setLevel((int) (fill * 10000));
            d.invalidateSelf();
        }
    }

    /**
     * When clickable, lifting the finger over a star (or a click on it) sets the score to that
     * star's number (1 for the first) and tells the listener. A bar that is not clickable leaves touches to its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int count = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (event.getX() >= getChildAt(i).getLeft()) {
                    count = i + 1;
                }
            }
            rate(Math.max(1, count));
        }
        return true;
    }

    private void rate(int count) {
        setStar(count);
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(count);
        }
    }

    /** A grey star with a clipped yellow star over it; the clip level is the filled part. */
    private static Drawable starDrawable(int size) {
        ShapeDrawable off = starShape(size, STAR_OFF);
        ClipDrawable on = new ClipDrawable(starShape(size, STAR_ON), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return new LayerDrawable(new Drawable[]{off, on});
    }

    private static ShapeDrawable starShape(int size, int color) {
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double radius = i % 2 == 0 ? 50 : 20;
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float x = (float) (50 + radius * Math.cos(angle));
            float y = (float) (52 + radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 100, 100));
        shape.getPaint().setColor(color);
        shape.setIntrinsicWidth(size);
        shape.setIntrinsicHeight(size);
        return shape;
    }
}
