/*
 * Stand-in for the private xw.library's SwipeToLoadLayout (no source or artifact known): wraps one
 * scrolling child (a list); pulling it down at its top refreshes, pulling it up at its end loads
 * more. The progress indicators are built in code.
 */
package xw.library.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeToLoadLayout extends FrameLayout {

    /** How far (dp) the content must be pulled to trigger, and the room the indicator takes. */
    private static final int TRIGGER_DP = 64;
    private static final int INDICATOR_DP = 48;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;

    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final int triggerDistance;
    private final int indicatorSpace;

    private float downY;
    /** 1 while pulling down for refresh, -1 while pulling up for load-more, 0 otherwise. */
    private int dragDirection;
    private float offset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DP * density);
        indicatorSpace = (int) (INDICATOR_DP * density);
        int size = (int) (32 * density);
        int margin = (indicatorSpace - size) / 2;
        // Added first, so they lie behind the content and show as it moves aside.
        header = new ProgressBar(context);
        LayoutParams headerParams = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        headerParams.topMargin = margin;
        header.setVisibility(View.GONE);
        addView(header, headerParams);
        footer = new ProgressBar(context);
        LayoutParams footerParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        footerParams.bottomMargin = margin;
        footer.setVisibility(View.GONE);
        addView(footer, footerParams);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * true shows the refresh indicator and calls onRefresh (unless already refreshing); false
     * hides it and moves the content back.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            loadingMore = false;
            footer.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            moveContent(indicatorSpace);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else {
            header.setVisibility(View.GONE);
            moveContent(0);
        }
    }

    /**
     * true shows the load-more indicator and calls onLoadMore (unless already loading); false
     * hides it and moves the content back.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            refreshing = false;
            header.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
            moveContent(-indicatorSpace);
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else {
            footer.setVisibility(View.GONE);
            moveContent(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || loadingMore || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || loadingMore || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch (e.g. an empty list): follow the gesture from here.
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfNeeded(ev.getY());
                }
                if (dragDirection != 0) {
                    // The content follows the finger at half speed, up to twice the trigger distance.
                    float pulled = (ev.getY() - downY) / 2;
                    offset = dragDirection > 0
                            ? Math.max(0, Math.min(pulled, triggerDistance * 2))
                            : Math.min(0, Math.max(pulled, -triggerDistance * 2));
                    getTarget().setTranslationY(offset);
                    header.setVisibility(dragDirection > 0 ? View.VISIBLE : View.GONE);
                    footer.setVisibility(dragDirection < 0 ? View.VISIBLE : View.GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                boolean far = Math.abs(offset) >= triggerDistance && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragDirection = 0;
                offset = 0;
                if (far && direction > 0) {
                    setRefreshing(true);
                } else if (far && direction < 0) {
                    setLoadingMore(true);
                } else {
                    header.setVisibility(View.GONE);
                    footer.setVisibility(View.GONE);
                    moveContent(0);
                }
                return true;
        }
        return true;
    }

    /** Starts a pull once the finger moved past the slop where the content cannot scroll on. */
    private void startDragIfNeeded(float y) {
        float dy = y - downY;
        View target = getTarget();
        if (dy > touchSlop && onRefreshListener != null && !target.canScrollVertically(-1)) {
            dragDirection = 1;
            downY += touchSlop;
        } else if (dy < -touchSlop && onLoadMoreListener != null && !target.canScrollVertically(1)) {
            dragDirection = -1;
            downY -= touchSlop;
        }
    }

    private void moveContent(float translationY) {
        View target = getTarget();
        if (target != null) {
            target.animate().translationY(translationY).setDuration(200).start();
        }
    }

    /** The content: the first child that is not one of the indicators. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }
}
