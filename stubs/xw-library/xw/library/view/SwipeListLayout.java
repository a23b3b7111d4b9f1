/*
 * Stand-in for the private xw.library's SwipeListLayout (no source or artifact known): a list row
 * that slides left to uncover a menu. Children, in layout order: first the menu (e.g. a delete
 * button; kept at the right edge and hidden while closed), last the row content on top of it.
 */
package xw.library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeListLayout extends FrameLayout {

    private final int touchSlop;
    private boolean drag = true;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * false = the row cannot be swiped open (an open row closes).
     */
    public void setDrag(boolean drag) {
        this.drag = drag;
        if (!drag) {
            View content = getContent();
            if (content != null) {
                content.animate().cancel();
                content.setTranslationX(0);
            }
            updateMenu();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenu();
        if (menu != null) {
            int menuRight = right - left - getPaddingRight();
            menu.layout(menuRight - menu.getMeasuredWidth(), menu.getTop(), menuRight, menu.getBottom());
        }
        updateMenu();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getMenu() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = getContent().getTranslationX();
                dragging = false;
                // A touch on the content of an open row only closes it.
                return isOpen() && downX < getWidth() + startTranslation;
            case MotionEvent.ACTION_MOVE:
                return startDragIfNeeded(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getMenu() == null) {
            return super.onTouchEvent(ev);
        }
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = content.getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfNeeded(ev)) {
                    float x = startTranslation + ev.getX() - downX;
                    content.setTranslationX(Math.max(-getMenu().getWidth(), Math.min(0, x)));
                    updateMenu();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu width it opens fully, otherwise it closes; a tap closes.
                boolean open = dragging && content.getTranslationX() < -getMenu().getWidth() / 2f;
                dragging = false;
                slideTo(open ? -getMenu().getWidth() : 0);
                return true;
        }
        return true;
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (drag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            downX = ev.getX();
            startTranslation = getContent().getTranslationX();
            if (getParent() != null) {
                // Keeps the list from taking the gesture as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void slideTo(float translationX) {
        getMenu().setVisibility(VISIBLE);
        getContent().animate().translationX(translationX).setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateMenu();
                    }
                }).start();
    }

    private boolean isOpen() {
        return getContent().getTranslationX() < 0;
    }

    /** The menu shows only while the content is moved aside. */
    private void updateMenu() {
        View menu = getMenu();
        if (menu != null) {
            menu.setVisibility(isOpen() ? VISIBLE : INVISIBLE);
        }
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }
}
