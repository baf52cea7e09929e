/*
 * Zooms by scaling the view itself with setScaleX and setScaleY, and pans by changing its
 * translation, so the image matrix is never touched. The scale detector sees every event first.
 * One-finger moves pan only when no pinch is in progress and the view is zoomed, and keepInBounds
 * clamps the translation after each change.
 */
package ir.ralrania.app.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView the user can zoom with two fingers (up to 4x) and, while zoomed, drag within the
 * zoomed image's bounds.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The running scale is multiplied by this frame's factor and clamped to the range
                // 1 to 4; at 3 with a factor of 1.5, the product 4.5 becomes 4.
                scale = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                setScaleX(scale);
                setScaleY(scale);
                keepInBounds();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates, because the view itself moves while it is dragged.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // The last position is stored even when no pan happens, so each delta is
                    // measured from the latest finger point.
                    if (!Float.isNaN(lastX) && scale > MIN_SCALE) {
                        setTranslationX(getTranslationX() + event.getRawX() - lastX);
                        setTranslationY(getTranslationY() + event.getRawY() - lastY);
                        keepInBounds();
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                // A finger went down or up: the next move starts a new drag.
                lastX = Float.NaN;
                lastY = Float.NaN;
                break;
        }
        // Returning true claims the gesture, so the move and up events keep arriving after the
        // down event.
        return true;
    }

    private void keepInBounds() {
        // The view scales about its centre, which is the default pivot, so at scale s it overhangs
        // each side by width*(s-1)/2. At 400 px and scale 2, the translation stays within ±200 px;
        // at scale 1 the limit is 0, so the view snaps back.
        float maxX = getWidth() * (scale - 1) / 2f;
        float maxY = getHeight() * (scale - 1) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(getTranslationX(), maxX)));
        setTranslationY(Math.max(-maxY, Math.min(getTranslationY(), maxY)));
    }
}
