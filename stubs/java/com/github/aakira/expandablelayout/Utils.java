/*
 * Stand-in for com.github.aakira.expandablelayout.Utils (aakira ExpandableLayout 1.6.0), which is not
 * served here: the interpolator for one of the library's interpolator constants.
 */
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {

    private static final int ACCELERATE_DECELERATE_INTERPOLATOR = 0;

    /**
     * Any other value (the app also passes 8, LINEAR_INTERPOLATOR upstream) gives a LinearInterpolator.
     */
    public static TimeInterpolator createInterpolator(int interpolatorType) {
        switch (interpolatorType) {
            case ACCELERATE_DECELERATE_INTERPOLATOR:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }
}
