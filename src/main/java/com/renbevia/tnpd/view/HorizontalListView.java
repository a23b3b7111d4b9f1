/*
 * An adapter view that keeps one child per adapter item, laid side by side and moved by a scroll
 * offset rather than recycled. Adapter changes set dataChanged through the registered observer.
 * The next measure or layout then rebuilds the children from the adapter, passing old views by
 * index as convert views. Every touch goes to the children and then to a GestureDetector. A drag
 * changes the offset directly, and a fling runs a Scroller that computeScroll follows frame by
 * frame.
 */
package com.renbevia.tnpd.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list whose items stand side by side, separated by a gap of {@link #setDividerWidth(int)} px,
 * scrolled sideways by dragging or flinging. A tap on an item reports it to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int dividerWidth;
    /** How far the row is scrolled to the left, 0 .. maxOffset. */
    private int scrollOffset;
    /**
     * Content width minus visible width, or 0 when everything fits. It is recomputed on each
     * positionChildren.
     */
    private int maxOffset;
    /**
     * Set by an adapter change or replacement. It makes the next fillAndMeasure rebuild every
     * child.
     */
    private boolean dataChanged;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            // After invalidation the old scroll position means nothing, so the row returns to its
            // start.
            scrollOffset = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the row stays under the finger.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once the user drags, parents such as a vertical scroller may not take the
                // gesture over.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x. A drag to the left is therefore
                // positive, raising the offset and moving the items left.
                scrollTo((int) (scrollOffset + distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocityX) must raise the
                // offset. The result is bounded to 0..maxOffset.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The child index equals the adapter position, because every item has a child.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Gap between two items, in px.
     */
    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
        invalidate();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollOffset = 0;
        dataChanged = true;
        // Old views are dropped so none is handed to a different adapter as a convert view.
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge (as far as the row allows).
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // Adding the current offset turns the child's screen left into a content offset. For
            // example, left 150, offset 100 and padding 10 give 240, which is then clamped.
            scrollTo(getChildAt(position).getLeft() + scrollOffset - getPaddingLeft());
        }
    }

    /**
     * Rebuilds the item views from the adapter when its data changed, then measures them against
     * the given height spec. Returns the row's content width (items plus gaps).
     */
    private int fillAndMeasure(int heightMeasureSpec) {
        // Also rebuilds when the child count has drifted from the adapter count without a change
        // notice.
        if (dataChanged || (adapter != null && getChildCount() != adapter.getCount())) {
            dataChanged = false;
            View[] old = new View[getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = getChildAt(i);
            }
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = adapter.getView(i, i < old.length ? old[i] : null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A child without params takes its own width and the row's full height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            // Width is exact only when the params give a size. WRAP_CONTENT and MATCH_PARENT items
            // are measured unconstrained, so both take their natural width.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
        }
        if (getChildCount() > 1) {
            // Gaps go between items only. For example, 3 items of 100 px with a 10 px divider give
            // 320.
            contentWidth += (getChildCount() - 1) * dividerWidth;
        }
        return contentWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = fillAndMeasure(heightMeasureSpec);
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            childHeight = Math.max(childHeight, getChildAt(i).getMeasuredHeight());
        }
        // The content width is kept when the parent allows it. Otherwise the parent's limit wins
        // and the rest is reached by scrolling.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(childHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Children that fill the height are measured again against the row's final height.
            fillAndMeasure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged || (adapter != null && getChildCount() != adapter.getCount())) {
            // Data that changed after measuring is rebuilt at the laid-out height before
            // positioning.
            fillAndMeasure(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        positionChildren();
    }

    /**
     * Lays the measured items out side by side, shifted left by the scroll offset.
     */
    private void positionChildren() {
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        if (getChildCount() > 1) {
            contentWidth += (getChildCount() - 1) * dividerWidth;
        }
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, content of 320 px in a visible 200 px gives a maxOffset of 120. The clamp
        // below keeps a shrunk list from staying scrolled past its end.
        maxOffset = Math.max(0, contentWidth - visibleWidth);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));

        int x = getPaddingLeft() - scrollOffset;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
    }

    /**
     * Clamps the offset and moves the children straight away, with no layout request.
     */
    private void scrollTo(int offset) {
        scrollOffset = Math.max(0, Math.min(offset, maxOffset));
        positionChildren();
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, the row follows its position and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The items may handle touches themselves; the row still sees every event for its drag,
        // fling and item taps.
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child handled it. The row reports handled if
        // either did.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
