/*
 * Draws one dot per page of a ViewPager in a row centred in the view, with the current page's dot
 * highlighted. setViewPager registers the view as the pager's page-change listener, and
 * onPageSelected stores the new page and redraws. The page count is read from the pager's adapter
 * at every measure and draw, so with no adapter nothing is drawn.
 */
package com.renbevia.tnpd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.renbevia.tnpd.R;

/**
 * Page indicator for a ViewPager: one dot per page in a centred row, the current page's dot
 * highlighted.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp and 10 dp turned into px by the screen density; for example, density 2 gives a radius
     * of 8 px and a gap of 20 px.
     */
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 10 * density;
        normalPaint.setColor(ContextCompat.getColor(context, R.color.lighter_gray));
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.yellow));
    }

    /**
     * Follows the pager's pages from now on; the pager must already have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the earlier pager so its page changes no longer move these dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        current = viewPager.getCurrentItem();
        // The page count may differ now, so both the size and the drawing are redone.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Gives 0 with no pager or no adapter, which measures only the padding and makes onDraw
        // return early.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Wanted width is count diameters plus count - 1 gaps. For example, 3 pages at density 2
        // give 3*16 + 2*20 = 88 px plus padding. resolveSize then fits that to the parent's spec.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * spacing);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        // The first centre is the row centred in the full view width (padding is not taken into
        // account here), moved right by one radius.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? selectedPaint : normalPaint);
            x += 2 * radius + spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
