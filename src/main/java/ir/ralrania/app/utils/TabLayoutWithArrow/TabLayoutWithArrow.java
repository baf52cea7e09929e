/*
 * Keeps one horizontal coordinate, arrowX, and draws a triangle there after the tabs have been
 * drawn. Selecting a tab animates arrowX from its old value to the new tab's centre, and a layout
 * pass resets it to the selected tab's centre unless an animation is running. The value -1 means
 * no arrow, which is also the state before the first layout.
 */
package ir.ralrania.app.utils.TabLayoutWithArrow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A TabLayout that draws a small arrow under the selected tab, in the selected text colour, and
 * slides it to the newly selected tab.
 */
public class TabLayoutWithArrow extends TabLayout {

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private final int arrowSize;
    private int arrowX = -1;
    private ValueAnimatorCompat arrowAnimator;

    public TabLayoutWithArrow(Context context) {
        this(context, null);
    }

    public TabLayoutWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayoutWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Half the arrow's base and also its height, in pixels, from 6 dp; at density 2 it is 12,
        // giving a triangle 24 px wide and 12 px tall.
        arrowSize = (int) (6 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                moveArrowTo(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * The centre of the tab at position inside the scrolled content, or -1 if there is none.
     */
    private int tabCenter(int position) {
        // The tab views sit inside this layout's first child. Adding the strip's left to the tab's
        // left gives the centre in scrolled content coordinates, so the arrow moves with the tabs.
        // For a strip at 0 and a tab at 240 px that is 120 px wide, the centre is 300.
        ViewGroup strip = (ViewGroup) getChildAt(0);
        if (strip == null || position < 0 || position >= strip.getChildCount()) {
            return -1;
        }
        View tab = strip.getChildAt(position);
        return strip.getLeft() + tab.getLeft() + tab.getWidth() / 2;
    }

    private void moveArrowTo(int position) {
        int target = tabCenter(position);
        // A running slide is cancelled first so that two animators never write arrowX at once.
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.cancel();
        }
        // There is no animation when there is no target, no earlier position to start from, or no
        // layout yet; the arrow jumps to the target, or vanishes for -1.
        if (target < 0 || arrowX < 0 || !ViewCompat.isLaidOut(this)) {
            arrowX = target;
            invalidate();
            return;
        }
        arrowAnimator = AnimatorCompat.createAnimator();
        arrowAnimator.setIntValues(arrowX, target);
        arrowAnimator.setDuration(250);
        arrowAnimator.setUpdateListener(new ValueAnimatorCompat.AnimatorUpdateListener() {
            @Override
            public void onUpdate(ValueAnimatorCompat animator) {
                arrowX = animator.getAnimatedIntValue();
                ViewCompat.postInvalidateOnAnimation(TabLayoutWithArrow.this);
            }
        });
        arrowAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab positions can change on any layout, so the arrow is re-centred here; during a slide
        // the animator owns arrowX.
        if (arrowAnimator == null || !arrowAnimator.isRunning()) {
            arrowX = tabCenter(getSelectedTabPosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (arrowX < 0) {
            return;
        }
        ColorStateList colors = getTabTextColors();
        arrowPaint.setColor(colors != null
                ? colors.getColorForState(SELECTED_STATE_SET, colors.getDefaultColor()) : Color.WHITE);
        int bottom = getHeight();
        arrowPath.reset();
        arrowPath.moveTo(arrowX - arrowSize, bottom);
        arrowPath.lineTo(arrowX + arrowSize, bottom);
        arrowPath.lineTo(arrowX, bottom - arrowSize);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
