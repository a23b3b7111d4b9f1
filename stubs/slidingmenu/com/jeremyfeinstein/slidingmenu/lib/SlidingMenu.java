package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for SlidingMenu's SlidingMenu (the library isn't served): a left side menu behind the activity's
 * content. {@link #attachToActivity} moves the activity's content views into this layout, {@link #setMenu}
 * puts the menu behind them. Opening slides the content to the right, leaving the behind offset of it in
 * view, with a shadow along its left edge and the menu fading in. A drag from the content's left margin
 * opens it; while open, a tap on the content closes it and a drag moves it.
 */
public class SlidingMenu extends RelativeLayout {

    /** Touch mode: the menu is dragged open from a margin along the left edge of the content. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Attach mode: the menu slides the activity's content view (below the title/action bar). */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_DURATION = 250;
    private static final int MARGIN_DP = 48;

    private final FrameLayout behind;
    private final View fade;
    private final FrameLayout above;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;

    /** 0 = content showing, 1 = menu fully open. */
    private float openFraction;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean tracking;
    private boolean dragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behind = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fade = new View(context);
        fade.setBackgroundColor(Color.BLACK);
        addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        above = new FrameLayout(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        applyFraction(0);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** How much of the content stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark the menu is while closed (0 none … 1 black); it brightens as it opens. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        applyFraction(openFraction);
    }

    /**
     * Takes the activity's content views into this layout, above the menu, and puts this layout in
     * their place. Call it after the activity's setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout as the menu. */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    /** Slides the content aside to show the menu. */
    public void showMenu() {
        animateTo(1f);
    }

    private void showContent() {
        animateTo(0f);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        behind.getLayoutParams().width = Math.max(0, width - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyFraction(openFraction);
    }

    private void applyFraction(float fraction) {
        openFraction = Math.max(0f, Math.min(1f, fraction));
        above.setTranslationX(openFraction * menuWidth());
        int visibility = openFraction > 0 ? VISIBLE : INVISIBLE;
        behind.setVisibility(visibility);
        fade.setVisibility(visibility);
        fade.setAlpha(fadeDegree * (1f - openFraction));
        invalidate();
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - openFraction)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction((Float) animation.getAnimatedValue());
            }
        });
        final float end = target;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyFraction(end);
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && shadowWidth > 0 && openFraction > 0) {
            int left = (int) above.getTranslationX();
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (openFraction > 0) {
                    // Open: the visible strip of content belongs to the menu (tap closes, drag slides).
                    tracking = ev.getX() >= above.getTranslationX();
                    return tracking;
                }
                float margin = touchModeAbove == TOUCHMODE_MARGIN
                        ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP,
                        getResources().getDisplayMetrics())
                        : getWidth();
                tracking = ev.getX() <= margin;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && startsDrag(ev)) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** A move far enough to the right, and more sideways than up or down. */
    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (openFraction > 0 || dx > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                }
                if (dragging && menuWidth() > 0) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    applyFraction(openFraction + (ev.getX() - lastX) / menuWidth());
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (dragging) {
                    dragging = false;
                    if (openFraction > 0.5f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (openFraction > 0) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
