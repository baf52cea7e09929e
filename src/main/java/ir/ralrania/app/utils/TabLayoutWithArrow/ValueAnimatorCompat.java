/*
 * Wraps an AnimatorImpl behind a small animator API and forwards every call to the impl it was
 * built with. The listener setters adapt the impl's argument-free callbacks so that callers
 * receive this wrapper as the animator. AnimatorCreator is the factory shape AnimatorCompat uses.
 * AnimatorImpl is the backend contract that ValueAnimatorImpl fulfils on top of the platform
 * ValueAnimator.
 */
package ir.ralrania.app.utils.TabLayoutWithArrow;

import android.view.animation.Interpolator;

class ValueAnimatorCompat {
    /**
     * Fixed at construction; every public method delegates to it.
     */
    private final AnimatorImpl impl;

    ValueAnimatorCompat(AnimatorImpl impl) {
        this.impl = impl;
    }

    public void start() {
        impl.start();
    }

    public void setFloatValues(float from, float to) {
        impl.setFloatValues(from, to);
    }

    public void setDuration(int duration) {
        impl.setDuration(duration);
    }

    public void setIntValues(int from, int to) {
        impl.setIntValues(from, to);
    }

    public void setInterpolator(Interpolator interpolator) {
        impl.setInterpolator(interpolator);
    }

    /**
     * Each non-null listener is wrapped in a new adapter object. ValueAnimatorImpl adds listeners
     * rather than replacing them, so repeated calls leave every earlier listener registered too.
     */
    public void setListener(final AnimatorListener listener) {
        if (listener != null) {
            impl.setListener(new AnimatorImpl.ImplListener() {
                @Override
                public void onStart() {
                    listener.onStart(ValueAnimatorCompat.this);
                }

                @Override
                public void onEnd() {
                    listener.onEnd(ValueAnimatorCompat.this);
                }

                @Override
                public void onCancel() {
                    listener.onCancel(ValueAnimatorCompat.this);
                }
            });
        } else {
            impl.setListener(null);
        }
    }

    public void setUpdateListener(final AnimatorUpdateListener updateListener) {
        if (updateListener != null) {
            impl.setUpdateListener(new AnimatorImpl.ImplUpdateListener() {
                @Override
                public void onUpdate() {
                    updateListener.onUpdate(ValueAnimatorCompat.this);
                }
            });
        } else {
            impl.setUpdateListener(null);
        }
    }

    public boolean isRunning() {
        return impl.isRunning();
    }

    /**
     * Only meaningful after setIntValues; ValueAnimatorImpl casts the animated value to Integer,
     * so after setFloatValues this throws ClassCastException.
     */
    public int getAnimatedIntValue() {
        return impl.getAnimatedIntValue();
    }

    public void cancel() {
        impl.cancel();
    }

    interface AnimatorCreator {
        ValueAnimatorCompat create();
    }

    /**
     * Backend contract; getAnimatedFraction and getDuration are reached through the public methods
     * at the end of the outer class.
     */
    abstract static class AnimatorImpl {
        abstract void start();

        abstract void setFloatValues(float from, float to);

        abstract void setDuration(int duration);

        abstract void setIntValues(int from, int to);

        abstract void setInterpolator(Interpolator interpolator);

        abstract void setListener(ImplListener listener);

        abstract void setUpdateListener(ImplUpdateListener updateListener);

        abstract boolean isRunning();

        abstract int getAnimatedIntValue();

        abstract void cancel();

        abstract float getAnimatedFraction();

        abstract long getDuration();

        interface ImplListener {
            void onStart();

            void onEnd();

            void onCancel();
        }

        interface ImplUpdateListener {
            void onUpdate();
        }
    }

    /**
     * Empty implementation of every callback, for callers that must pass a listener but react to
     * none of its events.
     */
    static class NoOpAnimatorListener implements AnimatorListener {
        @Override
        public void onStart(ValueAnimatorCompat animator) {
        }

        @Override
        public void onEnd(ValueAnimatorCompat animator) {
        }

        @Override
        public void onCancel(ValueAnimatorCompat animator) {
        }
    }

    interface AnimatorListener {
        void onStart(ValueAnimatorCompat animator);

        void onEnd(ValueAnimatorCompat animator);

        void onCancel(ValueAnimatorCompat animator);
    }

    interface AnimatorUpdateListener {
        void onUpdate(ValueAnimatorCompat animator);
    }

    public float getAnimatedFraction() {
        return impl.getAnimatedFraction();
    }

    /**
     * Returns the duration as a long, while setDuration takes an int, so durations above
     * Integer.MAX_VALUE cannot be set through this class.
     */
    public long getDuration() {
        return impl.getDuration();
    }
}
