/*
 * Draws a vertical wheel over an adapter's item views, which sit in a private LinearLayout that is
 * drawn directly onto the canvas rather than added as children. Touches go through a
 * GestureDetector. A drag calls doScroll directly, while a fling or a settle runs a Scroller whose
 * steps computeScroll feeds back into doScroll. doScroll keeps scrollingOffset within about half
 * an item of rest and moves currentItem when that is exceeded. Each change of item rebuilds the
 * bound views around the new current item, and the bound views are reused between rebuilds.
 * onMeasure fixes itemHeight, and doScroll, onDraw and the end checks in computeScroll all depend
 * on it.
 */
package com.renbevia.tnpd.view.wheel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renbevia.tnpd.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @描述：滚轮控件
 *
 * A vertical wheel: shows {@link #setVisibleItems(int)} items of its adapter with the current item
 * in the middle between two lines. Dragging and flinging turn it; when it stops it settles on the
 * nearest item. Each change of the current item is reported to the changing listeners, after the
 * shown item views have been bound for the new position.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Length in ms of the animation back to rest after a drag or fling.
     */
    private static final int SETTLE_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;

    /** The item views, from firstItem on, laid out one under the other; drawn, never attached. */
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of the first child of itemsLayout; it can be below 0 or past the end, where
     * empty items fill the place.
     */
    private int firstItem;
    /**
     * Views from the last rebuild, kept to be passed back as convertView; real items and empty
     * items are pooled apart so each kind is reused only by the adapter call that made it.
     */
    private final List<View> recycledItems = new ArrayList<View>();
    private final List<View> recycledEmptyItems = new ArrayList<View>();
    private final Set<View> emptyItems = new HashSet<View>();
    /**
     * Tallest measured item in px, the size of one wheel step; 0 until items are measured.
     */
    private int itemHeight;

    /** How far the items are pulled down from their rest position, in px. */
    private int scrollingOffset;
    private final Scroller scroller;
    /**
     * Scroller position already applied, so computeScroll can pass on only the change since the
     * last frame.
     */
    private int lastScrollY;
    /**
     * True while a fling runs; then touch-up does not settle, and the fling settles on its own
     * when it ends.
     */
    private boolean flinging;
    private final GestureDetector gestureDetector;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /**
     * A data change in the adapter rebinds the shown items.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle, so the finger takes over at the current
                // position.
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the wheel is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceY is the previous position minus the new one, so negating it makes a
                // downward drag a positive delta that pulls the items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at y 0, so the applied position starts at 0 too.
                lastScrollY = 0;
                flinging = true;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFDDDDDD);
        // At least 1 px, otherwise one density-independent pixel.
        linePaint.setStrokeWidth(Math.max(1, density));
    }

    /**
     * Sets the number of items shown at once.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    /**
     * With cyclic on, the first item follows the last.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Views pooled from the old adapter are dropped, so the new adapter never gets them as
        // convertView.
        recycledItems.clear();
        recycledEmptyItems.clear();
        emptyItems.clear();
        itemsLayout.removeAllViews();
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item (wrapped round on a cyclic wheel, kept in range otherwise) and
     * reports the change.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Without items the index is stored as given, and no listener is told.
        if (count == 0) {
            currentItem = index;
            return;
        }
        if (cyclic) {
            // Wraps negative indexes too: with 5 items, -1 becomes 4 and 7 becomes 2.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Any fling or settle is stopped, and the wheel rests exactly on the new item.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        // Listeners hear only real changes; the same index just redraws.
        if (index != currentItem) {
            changeCurrentItem(index);
        } else {
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Listeners get the old and the new index, and they run after the wheel already holds the new
     * index.
     */
    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    /**
     * Binds the item views for the items around the current one, reusing the views bound before.
     */
    private void rebuildItems() {
        // Children are collected from last to first, so takeLast gives them back first to last and
        // each position tends to get back the view it had.
        for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
            View view = itemsLayout.getChildAt(i);
            // Membership in emptyItems decides the pool, and removing the view from the set clears
            // it for the rebuild.
            if (emptyItems.remove(view)) {
                recycledEmptyItems.add(view);
            } else {
                recycledItems.add(view);
            }
        }
        itemsLayout.removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count > 0) {
            // Binds one more item above and below the visible ones, so an item moving into view
            // during a scroll is already bound. With 5 visible items and current 10, half is 3 and
            // indexes 7 to 13 are bound.
            int half = visibleItems / 2 + 1;
            firstItem = currentItem - half;
            for (int i = firstItem; i <= currentItem + half; i++) {
                int index = i;
                if (cyclic) {
                    index = ((i % count) + count) % count;
                }
                View view;
                // On a wheel that is not cyclic, places before the first item or after the last
                // get empty items, so the current item stays the middle child.
                if (index >= 0 && index < count) {
                    view = viewAdapter.getItem(index, takeLast(recycledItems), itemsLayout);
                } else {
                    view = viewAdapter.getEmptyItem(takeLast(recycledEmptyItems), itemsLayout);
                    emptyItems.add(view);
                }
                if (view != null) {
                    // A view that still has a parent cannot be added to itemsLayout, so it is
                    // detached first.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    itemsLayout.addView(view, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        requestLayout();
        invalidate();
    }

    private static View takeLast(List<View> views) {
        // Returns null when the pool is empty, and the adapter then inflates a new view.
        return views.isEmpty() ? null : views.remove(views.size() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        // With no width limit the items are measured at their natural width; otherwise they are
        // measured up to, or at exactly, the width inside the padding.
        int itemsWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - horizontalPadding),
                widthMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        measureItems(itemsWidthSpec);

        int width = resolveSize(itemsLayout.getMeasuredWidth() + horizontalPadding, widthMeasureSpec);
        // Wants room for visibleItems steps, e.g. 5 items of 40 px with no padding give 200 px.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // The items are laid out across the final width.
            measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures the item views; the tallest sets the height of one wheel step.
     */
    private void measureItems(int widthSpec) {
        // Height is unlimited, so each item reports its full height.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The items are placed at the origin of their own space; onDraw moves them into place with
        // a canvas translation.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsLayout.isLayoutRequested()) {
            // Rebuilt since the last layout pass (e.g. while scrolling): measure across the
            // current width again before drawing.
            measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.EXACTLY));
            itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        }
        if (itemsLayout.getChildCount() == 0 || itemHeight == 0) {
            return;
        }
        // Middle of the area inside the padding; the current item and the two lines are centred on
        // it.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // The current item's middle rests on the wheel's middle line.
        View current = itemsLayout.getChildAt(Math.min(currentItem - firstItem, itemsLayout.getChildCount() - 1));
        // Example: centerY 100, current child top 120 and height 40 give top = 100 - 140 = -40,
        // and a positive scrollingOffset moves everything further down.
        int top = centerY - (current.getTop() + current.getHeight() / 2) + scrollingOffset;

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // The two lines are one itemHeight apart and frame the current item when the wheel is at
        // rest.
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, linePaint);
        canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed without turning the wheel while it is disabled or has no items.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Once a drag ends, the wheel turns back to the nearest item; a fling is left to finish
        // and settle in computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Moves the items by delta px. Each time the items have moved more than half an item the
     * neighbouring item becomes the current one; an uncyclic wheel stops half an item past its
     * ends.
     */
    private void doScroll(int delta) {
        // Before the first measure there is no step size, so the move is dropped.
        if (itemHeight == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int offset = scrollingOffset + delta;
        int item = currentItem;
        // Example with itemHeight 40: offset 0 plus delta 25 gives 25, which is over 20, so the
        // item before becomes current and the offset becomes -15, keeping that item 15 px above
        // its rest.
        while (offset > itemHeight / 2 && (cyclic || item > 0)) {
            item--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && (cyclic || item < count - 1)) {
            item++;
            offset += itemHeight;
        }
        // At either end of a wheel that is not cyclic, the pull is capped at half an item, e.g. at
        // most 20 px down on item 0 with 40 px items.
        if (!cyclic) {
            if (item == 0) {
                offset = Math.min(offset, itemHeight / 2);
            }
            if (item == count - 1) {
                offset = Math.max(offset, -itemHeight / 2);
            }
        } else {
            // A cyclic wheel may have stepped past either end, so the index is wrapped back into
            // range.
            item = ((item % count) + count) % count;
        }
        scrollingOffset = offset;
        if (item != currentItem) {
            changeCurrentItem(item);
        } else {
            invalidate();
        }
    }

    /**
     * Turns the wheel back to rest on the current item.
     */
    private void settle() {
        flinging = false;
        // The scroll from 0 to -scrollingOffset adds up, through doScroll, to exactly the offset
        // that brings the wheel back to rest, e.g. -15 for an offset of 15.
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The Scroller reports an absolute position, and only the part not yet applied is
            // passed to doScroll.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // On a wheel that is not cyclic, a fling that has reached the half-item cap at an end
            // would keep running without moving the items, so it is stopped there.
            if (flinging && !cyclic && viewAdapter != null
                    && (currentItem == 0 && scrollingOffset >= itemHeight / 2
                    || currentItem == viewAdapter.getItemsCount() - 1 && scrollingOffset <= -itemHeight / 2)) {
                // Flung against an end of the wheel.
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                // The ended fling turns into a settle; settle clears flinging, so the end of that
                // settle does not start another one.
                if (flinging) {
                    settle();
                }
            } else {
                // Asks for the next animation frame, which calls computeScroll again.
                postInvalidateOnAnimation();
            }
        }
    }
}
