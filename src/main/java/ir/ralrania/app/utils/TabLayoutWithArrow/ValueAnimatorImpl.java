/*
 * Implements AnimatorImpl on a single android.animation.ValueAnimator and forwards each call
 * straight to it. It also turns the platform listener callbacks into the argument-free
 * ImplListener and ImplUpdateListener calls that ValueAnimatorCompat adapts for its callers.
 */
package ir.ralrania.app.utils.TabLayoutWithArrow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class ValueAnimatorImpl extends ValueAnimatorCompat.AnimatorImpl {
    /**
     * Created with the object and never replaced, so all settings and listeners pile up on the
     * same animator.
     */
    final ValueAnimator animator = new ValueAnimator();

    ValueAnimatorImpl() {
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void setFloatValues(float from, float to) {
        animator.setFloatValues(from, to);
    }

    @Override
    public void setDuration(int duration) {
        // The int is widened to the long that ValueAnimator.setDuration takes.
        animator.setDuration(duration);
    }

    @Override
    public void setIntValues(int from, int to) {
        animator.setIntValues(from, to);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void setListener(final ImplListener listener) {
        // Adds a new listener on each call, and earlier ones stay registered. Cancelling a running
        // ValueAnimator fires onAnimationCancel and then onAnimationEnd, so the listener sees
        // onCancel followed by onEnd.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }
        });
    }

    @Override
    public void setUpdateListener(final ImplUpdateListener updateListener) {
        // Fires on every animation frame; like setListener, each call adds one more update
        // listener.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateListener.onUpdate();
            }
        });
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public int getAnimatedIntValue() {
        // Valid only for int values. After setIntValues(0, 100) with a linear interpolator, this
        // returns 50 halfway through. After setFloatValues the animated value is a Float, and the
        // cast throws ClassCastException.
        return ((Integer) animator.getAnimatedValue()).intValue();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }
}
