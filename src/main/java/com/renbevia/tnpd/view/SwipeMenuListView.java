/*
 * A ListView that wraps the caller's adapter so each row is a MenuRow holding the caller's view
 * plus a strip of buttons built from a SwipeMenu. onInterceptTouchEvent records where a touch
 * starts and decides whether it closes the open row or begins a swipe. onTouchEvent then drags the
 * touched row and, on release, animates it open or shut. openRow holds the single open row:
 * opening another row, recycling a row or tapping a button clears it. Touches that are neither
 * swipes nor closing taps get the normal ListView handling.
 */
package com.renbevia.tnpd.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide left to reveal the buttons the {@link SwipeMenuCreator} puts in each
 * row's {@link SwipeMenu}. A row dragged past half its menu's width stays open; a tap elsewhere
 * closes it. A tap on a button reports the row's adapter position and the button's index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Distance in px a finger must move before the gesture counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The row's offset at touch-down, so a drag on an open row continues from -menu width instead
     * of jumping to closed.
     */
    private int downOffset;
    private MenuRow touchedRow;
    private MenuRow openRow;
    private boolean swiping;
    /** The gesture only closed an open row and goes no further. */
    private boolean closingTouch;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the previous adapter are dropped, so none of them can stay recorded as open.
        openRow = null;
        // ListView only sees the wrapper. getAdapter therefore returns the MenuAdapter, and the
        // caller's adapter is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // Turns the adapter position into a child index. Header and footer views are not MenuRows
        // and give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                closingTouch = false;
                touchedRow = rowAt(downX, downY);
                downOffset = touchedRow == null ? 0 : touchedRow.getOffset();
                if (openRow != null) {
                    // Any touch but one on the open row's buttons closes that row and ends there.
                    boolean onOpenMenu = touchedRow == openRow
                            && downX >= openRow.getLeft() + openRow.getWidth() + openRow.getOffset();
                    // The buttons begin at the row's right edge plus its negative offset. For
                    // example, a 1080 px row open by 240 has its buttons from x 840.
                    if (!onOpenMenu) {
                        openRow.smoothTo(0);
                        openRow = null;
                        closingTouch = true;
                        // Intercepting sends the rest of the gesture to onTouchEvent, where
                        // closingTouch swallows it, so the tap cannot also click a row.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only once a swipe starts, so children still get taps and the list
                // still scrolls vertically.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * True once the finger has moved sideways more than up or down, past the touch slop, on a row
     * with a menu.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // For example, with a slop of 16 px, a move of 20 px right and 5 px down starts a swipe. A
        // move of 20 px right and 30 px down does not, and the list scrolls.
        if (touchedRow != null && touchedRow.getMenuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            // The list forgets its press and long-press for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Every later event of a closing touch is consumed, and the state clears on the last one.
        if (closingTouch) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closingTouch = false;
                touchedRow = null;
            }
            return true;
        }
        // When no child took the down event, later moves come here without passing through
        // onInterceptTouchEvent, so the swipe check is repeated.
        if (action == MotionEvent.ACTION_MOVE && !swiping) {
            startSwipe(ev);
        }
        if (swiping && touchedRow != null) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Follows the finger from the down offset. For example, offset 0 and a move of
                    // 150 px left give -150, which applyOffset clamps to the menu width.
                    touchedRow.setOffset((int) (downOffset + ev.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released past half the menu, the row opens. For example, a 240 px menu opens
                    // below -120 and closes otherwise.
                    if (touchedRow.getOffset() < -touchedRow.getMenuWidth() / 2) {
                        if (openRow != null && openRow != touchedRow) {
                            openRow.smoothTo(0);
                        }
                        touchedRow.smoothTo(-touchedRow.getMenuWidth());
                        openRow = touchedRow;
                    } else {
                        touchedRow.smoothTo(0);
                        if (openRow == touchedRow) {
                            openRow = null;
                        }
                    }
                    swiping = false;
                    touchedRow = null;
                    break;
            }
            return true;
        }
        // A non-swipe gesture forgets its row when it ends.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedRow = null;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Wraps each row of the caller's adapter in a {@link MenuRow}; everything else is the caller's
     * adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled row keeps the menu it was built with. Only its content is refreshed, and
            // it is closed so it never shows open on another item.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View content = adapter.getView(position, row.getContentView(), parent);
                row.setContentView(content);
                row.setOffset(0);
                if (openRow == row) {
                    openRow = null;
                }
            } else {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    // The creator fills the menu once, when the row is built.
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), content, menu);
            }
            // Stored for the button callback, which reports this adapter position.
            row.setPosition(position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the caller's adapter, so its change notices refresh the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * A list row: the caller's row view with the menu buttons laid out just past its right edge.
     * Both slide together by the row's offset (0 closed, -menu width open).
     */
    private class MenuRow extends ViewGroup {
        private View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        private int position;
        private int offset;
        private ValueAnimator animator;

        MenuRow(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(createItemView(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(),
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
            setContentView(contentView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getBackground() != 0) {
                view.setBackgroundResource(item.getBackground());
            }
            if (item.getIcon() != 0) {
                view.setImageResource(item.getIcon());
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button tap closes the row at once, without animation, before reporting.
                    if (openRow == MenuRow.this) {
                        openRow = null;
                    }
                    setOffset(0);
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            return view;
        }

        View getContentView() {
            return contentView;
        }

        void setContentView(View view) {
            if (view == contentView) {
                return;
            }
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            addView(view, 0);
            // Applies the current offset to the new content so it lines up with the menu.
            setOffset(offset);
        }

        void setPosition(int position) {
            this.position = position;
        }

        int getMenuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            // A direct offset stops any animation, so the animator cannot overwrite it on its next
            // frame.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            applyOffset(offset);
        }

        private void applyOffset(int offset) {
            // Clamped between fully open (-menu width) and closed (0). Only translation changes;
            // the layout bounds stay the same.
            this.offset = Math.max(-getMenuWidth(), Math.min(0, offset));
            contentView.setTranslationX(this.offset);
            menuView.setTranslationX(this.offset);
        }

        void smoothTo(int target) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            // Animates from the current offset to target over 200 ms, with each frame going
            // through the same clamp.
            animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content takes the full row width and its own height rule. The row takes the
            // content's height, and the menu is sized to the summed button widths at that height.
            int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
            // The menu sits just past the row's right edge, outside its bounds, and shows only
            // when translated left.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }
}
