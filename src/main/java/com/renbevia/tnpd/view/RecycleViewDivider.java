/*
 * An item decoration that reserves dividerHeight px after each item and fills that space with the
 * paint colour. The orientation chosen at construction decides both the side of the offset and the
 * draw method, so the reserved space and the painted line always match.
 */
package com.renbevia.tnpd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Solid divider between RecyclerView items. HORIZONTAL draws horizontal lines under each item (for
 * a vertical list), VERTICAL draws vertical lines right of each item (for a horizontal list).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint;
    private final int orientation;
    private final int dividerHeight;

    /**
     * @param orientation   LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
     * @param dividerHeight the line's thickness in px
     * @param color         the line's colour
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int color) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Every child gets this offset, including the last one, so a line also follows the
            // final item.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // Each line spans the list's width inside its padding, not just the item's width.
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children get lines, which are the ones laid out on screen.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the item and its bottom margin, and follows translationY so the
            // line moves with item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just right of the item and its right margin, and follows translationX during
            // item animations.
            int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            canvas.drawRect(left, top, left + dividerHeight, bottom, paint);
        }
    }
}
