/*
 * Supplies ValueAnimatorCompat instances through the static creator that createAnimator calls,
 * each wrapping a new ValueAnimatorImpl.
 */
package ir.ralrania.app.utils.TabLayoutWithArrow;

import android.os.Build;

class AnimatorCompat {
    private static final AnimatorImplBase impl;
    /**
     * Shared by every caller; each create() call builds a fresh ValueAnimatorImpl, so no two
     * animators share an underlying ValueAnimator.
     */
    static final ValueAnimatorCompat.AnimatorCreator creator = new ValueAnimatorCompat.AnimatorCreator() {
        
        @Override
        public ValueAnimatorCompat create() {
            return new ValueAnimatorCompat(new ValueAnimatorImpl());
        }
    };

    private interface AnimatorImplBase {
    }

    static ValueAnimatorCompat createAnimator() {
        return creator.create();
    }

    private static class LollipopAnimatorImpl implements AnimatorImplBase {
    }

    private static class LegacyAnimatorImpl implements AnimatorImplBase {
    }

    static {
        // Chooses impl once, when the class is first initialized, by whether the device runs API
        // level 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            impl = new LollipopAnimatorImpl();
        } else {
            impl = new LegacyAnimatorImpl();
        }
    }
}
