/*
 * Stand-in for com.willy.ratingbar.ScaleRatingBar (ome450901/SimpleRatingBar, JitPack only), which is
 * not served here: a rating bar the user sets by touch (getRating/setRating are RatingBar's; the
 * layout's android:numStars and android:stepSize apply).
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
