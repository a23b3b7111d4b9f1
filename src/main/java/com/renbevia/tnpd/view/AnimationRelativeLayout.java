package com.renbevia.tnpd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that keeps a child where a finished translate animation left it. A
 * TranslateAnimation only moves the drawing; the caller lays the child out at its end position and
 * hands that position here, so that later layout passes put the child back there instead of at
 * the place its layout rules give.
 */
public class AnimationRelativeLayout extends RelativeLayout {
    private View target;
    private int targetLeft;
    private int targetTop;

    public AnimationRelativeLayout(Context context) {
        super(context);
    }

    public AnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Places target at the given bounds. With keep true the position (left, top) is kept for
     * every later layout pass; with keep false the child goes back to its layout rules on the
     * next pass.
     */
    public void setLayout(View target, int left, int top, int right, int bottom, boolean keep) {
        target.layout(left, top, right, bottom);
        if (keep) {
            this.target = target;
            this.targetLeft = left;
            this.targetTop = top;
        } else if (this.target == target) {
            this.target = null;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (target != null && target.getParent() == this && target.getVisibility() != GONE) {
            // The measured size is used, so a child whose content changed keeps its new size.
            target.layout(targetLeft, targetTop, targetLeft + target.getMeasuredWidth(),
                    targetTop + target.getMeasuredHeight());
        }
    }
}
