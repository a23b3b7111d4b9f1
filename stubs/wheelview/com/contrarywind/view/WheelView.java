package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for WheelView's WheelView (the library isn't served): a vertical picker wheel. It draws
 * {@code String.valueOf(adapter.getItem(i))} for the items around the current one, the current one centred
 * between two lines in the centre colour, the others grey. Dragging and flinging scroll it, a tap on an
 * outer item moves there; when it comes to rest it snaps to the nearest item and, if that is another item
 * than before, tells the {@link OnItemSelectedListener}. A cyclic wheel wraps around its ends.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 2.2f;
    private static final int SNAP_DURATION = 200;

    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int FLINGING = 2;
    private static final int SNAPPING = 3;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private float textSize;

    /** Settled item index. */
    private int currentIndex;
    /** Item (in item units, may be fractional while moving) at the centre line. */
    private float position;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private int state = IDLE;
    private float lastY;
    private float downY;
    private boolean moved;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        // The attrs only reach the View constructor here, so colours, text size and line spacing
        // set in XML have no effect, unlike the library's WheelView, which reads its pickerview
        // styleable attributes (gravity, centre and outer text colours, divider colour, line
        // spacing and the like) from them in its constructor.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textSize = 16 * density;
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xFF2A2A2A);
        paintCenter.setTextSize(textSize);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(0xFFA8A8A8);
        paintOuter.setTextSize(textSize);
        paintLine.setColor(0xFFD5D5D5);
        paintLine.setStrokeWidth(Math.max(1f, density));
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** Shows the adapter's items; the current item stays where it is if the new items reach that far. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        state = IDLE;
        int count = itemsCount();
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        position = currentIndex;
        requestLayout();
        invalidate();
    }

    /** Moves to {@code index} at once, without telling the listener. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        currentIndex = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        position = currentIndex;
        scroller.forceFinished(true);
        state = IDLE;
        invalidate();
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    /** @param size text size in dp */
    public void setTextSize(float size) {
        if (size > 0) {
            textSize = size * getResources().getDisplayMetrics().density;
            paintCenter.setTextSize(textSize);
            paintOuter.setTextSize(textSize);
            requestLayout();
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private int itemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    private float itemHeight() {
        return textSize * LINE_SPACING;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (itemHeight() * DEFAULT_VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) (maxTextWidth() + textSize * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    private float maxTextWidth() {
        float max = 0;
        int count = itemsCount();
        for (int i = 0; i < count; i++) {
            max = Math.max(max, paintCenter.measureText(textAt(i)));
        }
        return max;
    }

    private String textAt(int index) {
        return String.valueOf(adapter.getItem(index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paintLine);

        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int half = (int) Math.ceil(getHeight() / itemHeight / 2f) + 1;
        int base = (int) Math.floor(position);
        for (int i = base - half; i <= base + half + 1; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float offset = (i - position) * itemHeight;
            boolean centre = Math.abs(offset) < itemHeight / 2f;
            Paint paint = centre ? paintCenter : paintOuter;
            String text = textAt(index);
            float saved = paint.getTextSize();
            float width = paint.measureText(text);
            if (width > available && width > 0) {
                paint.setTextSize(saved * available / width);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = centerY + offset - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
            paint.setTextSize(saved);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                state = DRAGGING;
                lastY = downY = event.getY();
                moved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!moved && Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    setPosition(position - (y - lastY) / itemHeight());
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                releaseVelocityTracker();
                if (!moved) {
                    // A tap: move to the item tapped.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    snapTo(Math.round(position + (event.getY() - centerY) / itemHeight()));
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    fling(velocity);
                } else {
                    snapTo(Math.round(position));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                snapTo(Math.round(position));
                return true;
            default:
                return true;
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Sets the centre position, kept inside the items unless cyclic. */
    private void setPosition(float newPosition) {
        if (!cyclic) {
            newPosition = Math.max(0, Math.min(itemsCount() - 1, newPosition));
        }
        position = newPosition;
        invalidate();
    }

    private void fling(float velocity) {
        float itemHeight = itemHeight();
        int start = Math.round(position * itemHeight);
        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int max = cyclic ? Integer.MAX_VALUE / 2 : Math.round((itemsCount() - 1) * itemHeight);
        state = FLINGING;
        scroller.fling(0, start, 0, (int) -velocity, 0, 0, min, max);
        postInvalidateOnAnimation();
    }

    private void snapTo(int target) {
        if (!cyclic) {
            target = Math.max(0, Math.min(itemsCount() - 1, target));
        }
        float itemHeight = itemHeight();
        int start = Math.round(position * itemHeight);
        int end = Math.round(target * itemHeight);
        state = SNAPPING;
        if (start == end) {
            settle(target);
            return;
        }
        scroller.startScroll(0, start, 0, end - start, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (state != FLINGING && state != SNAPPING) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            setPosition(scroller.getCurrY() / itemHeight());
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        if (state == FLINGING) {
            snapTo(Math.round(position));
        } else {
            settle(Math.round(position));
        }
    }

    /** The wheel came to rest on {@code target}: it becomes the current item. */
    private void settle(int target) {
        state = IDLE;
        int count = itemsCount();
        int index = count == 0 ? 0 : ((target % count) + count) % count;
        position = index;
        invalidate();
        // The listener runs at once here, and only when the settled index differs from the
        // previous one; the library's WheelView instead posts its item-selected call with a short
        // delay after the wheel stops.
        if (index != currentIndex) {
            currentIndex = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
        }
    }
}
