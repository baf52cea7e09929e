/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLinearLayout (aakira ExpandableLayout
 * 1.6.0), which is not served here: a vertical LinearLayout whose height is its content's when
 * expanded and 0 when collapsed; toggle() animates between the two (300 ms) and tells the listener.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private static final int DURATION = 300;

    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListener listener;
    private boolean inRecyclerView;
    private boolean expanded;
    private ValueAnimator animator;
    /** The height during an animation, -1 otherwise. */
    private int animatedHeight = -1;
    private int contentHeight;

    /**
     * The library reads its own expandable-layout attributes (initial state, duration,
     * interpolator) from attrs here; this stub ignores them, so every instance starts collapsed
     * and vertical, with a 300 ms linear animation until setInterpolator is called.
     */
    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        int height = animatedHeight >= 0 ? animatedHeight : expanded ? contentHeight : 0;
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * In a RecyclerView the layout is rebound to other rows: setExpanded then also drops a running
     * animation, without telling the listener.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /** Opens or closes at once, without animation or listener calls. */
    public void setExpanded(boolean expanded) {
        if (inRecyclerView && animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
            animatedHeight = -1;
        }
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    public void toggle() {
        final boolean open = !expanded;
        if (animator != null) {
            animator.cancel();
        }
        int from = animatedHeight >= 0 ? animatedHeight : getHeight();
        animator = ValueAnimator.ofInt(from, open ? contentHeight : 0);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                    if (open) {
                        listener.onPreOpen();
                    } else {
                        listener.onPreClose();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatedHeight = -1;
                requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (open) {
                        listener.onOpened();
                    } else {
                        listener.onClosed();
                    }
                }
            }
        });
        expanded = open;
        animator.start();
    }
}
