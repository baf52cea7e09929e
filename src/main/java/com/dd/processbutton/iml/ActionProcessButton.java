package com.dd.processbutton.iml;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.dd.processbutton.ProcessButton;
import ir.ralrania.app.R;

/**
 * Process button that draws either a progress line or an endless animation.
 */
public class ActionProcessButton extends ProcessButton {

    /**
     * PROGRESS draws a bar whose width follows the progress value. ENDLESS draws a looping ring
     * animation in a strip at the bottom.
     */
    public enum Mode {
        PROGRESS, ENDLESS
    }

    private Mode mode;

    private EndlessDrawer drawer;

    private int blueColor;
    private int greenColor;
    private int orangeColor;
    private int redColor;

    public ActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initColors also sets the mode, so every button constructed here starts in ENDLESS mode
        // until setMode is called.
        initColors(context);
    }

    private void initColors(Context context) {
        final Resources resources = context.getResources();

        //Default mode
        mode = Mode.ENDLESS;

        // These four colours replace the drawer's translucent black defaults. They are passed in
        // the order base, one, two, three.
        blueColor = resources.getColor(R.color.holo_blue_bright);
        greenColor = resources.getColor(R.color.holo_green_light);
        orangeColor = resources.getColor(R.color.holo_orange_light);
        redColor = resources.getColor(R.color.holo_red_light);
    }

    /**
     * Do not pass null. The switch in drawProgress(Canvas) would then throw NullPointerException, as
     * switching on a null enum does.
     */
    public void setMode(Mode mode){
        this.mode = mode;
    }

    /**
     * Before each draw, the normal drawable is restored as background if something else was set.
     * The drawing then goes to the current mode.
     */
    @Override
    public void drawProgress(Canvas canvas) {
        if(getBackground() != getNormalDrawable()){
            setBackgroundDrawable(getNormalDrawable());
        }

        switch (this.mode){
            case ENDLESS:
                drawEndless(canvas);
                break;
            case PROGRESS:
                drawLineProgress(canvas);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawer only exists after the first ENDLESS draw, and drawEndless sets its bounds
        // when it creates it. Before that there is nothing to resize.
        if(drawer != null) {
            updateDrawerBounds();
        }
    }

    /**
     * Draw with mode == PROGRESS
     * @param canvas Paint canvas
     */
    private void drawLineProgress(Canvas canvas) {
        final float max = getMaxProgress();
        final float progress = getProgress();

        // The bar width is in proportion to the progress. For example, progress 30 of max 100 on a
        // 200 px button gives 60 px.
        final float widthOffset = progress / max * getMeasuredWidth();
        // This value is the bar's top edge, so the bar fills the bottom 5% of the height. For a 40
        // px height that is 40 - 2 = 38, giving a 2 px tall bar.
        final int radius = (int)(getMeasuredHeight() - getMeasuredHeight() * 0.05d);
        getProgressDrawable().setBounds(0, radius, (int)widthOffset, getMeasuredHeight());
        getProgressDrawable().draw(canvas);
    }

    /**
     * Draw with mode == ENDLESS
     * @param canvas Paint canvas
     */
    private void drawEndless(Canvas canvas) {
        // The drawer is created once, on the first ENDLESS draw. Its bounds are set before the
        // first draw, because an empty clip rect would give zero-sized rings. The animation clock
        // starts here, even if progress is still 0.
        if(drawer == null) {
            drawer = new EndlessDrawer(this);
            updateDrawerBounds();
            drawer.setColors(blueColor, greenColor, orangeColor, redColor);
            drawer.start();
        }

        // We only draw the 2D progress if there is active progress
        if (getProgress() > 0) {
            drawer.draw(canvas);
        }
    }

    private void updateDrawerBounds() {
        final double maxValue = getDimension(R.dimen.layer_padding);
        // The clip strip starts this value above the bottom edge and spans the full measured
        // width.
        final int progress = (int)(getMeasuredHeight() - maxValue);

        drawer.setBounds(0, progress, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Draws the endless animation inside its clip rect.
     */
    public static class EndlessDrawer {

        private View view;

        private long startTime;
        private boolean running;
        private long fadeStartTime;
        private float radiusFactor;

        private final Paint paint = new Paint();
        private final RectF rectF = new RectF();
        private int colorBase;
        private int colorThree;
        private int colorTwo;
        private int colorOne;

        private final static Interpolator interpolator = new AccelerateDecelerateInterpolator();

        private Rect clipRect = new Rect();

        /**
         * The defaults are black at falling alpha, from base down to three. setColors replaces all
         * four.
         */
        public EndlessDrawer(View view) {
            this.view = view;
            //Default colors, translucent black
            colorBase = 0xB3000000;
            colorOne =	0x80000000;
            colorTwo =	0x4D000000;
            colorThree = 0x1A000000;
        }

        /**
         * ActionProcessButton calls this with blue, green, orange, red.
         */
        void setColors(int base, int one, int two, int three){
            this.colorBase = base;
            this.colorOne = one;
            this.colorTwo = two;
            this.colorThree = three;
        }

        void start() {
            // Calling again while running keeps the original start time, so the cycle does not
            // jump back.
            if (!running) {
                radiusFactor = 0;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                running = true;
                view.postInvalidate();
            }
        }

        void draw(Canvas canvas) {

            // The centres come from the clip's size only and are measured from the canvas origin,
            // not from clipRect's left and top.
            final int width = clipRect.width();
            final int height = clipRect.height();

            final int centerX = width / 2;
            final int centerY = height / 2;

            // restoreCount marks the state before the clip. The branches below restore to it.
            final int restoreCount = canvas.save();
            canvas.clipRect(clipRect);

            if (running || fadeStartTime > 0) {
                final long curTime = AnimationUtils.currentAnimationTimeMillis();

                // 2 seconds is the duration of one animation cycle
                final long diffTime = (curTime - startTime) % 2000;

                final long diffTime2 = (curTime - startTime) / 2000;

                //Position within the current cycle, from 0 to 100
                final float progressPercent = (float) diffTime / 20F;

                //If is not running but have a fadeStartTime
                boolean restoreToLayer = false;
                if (!running) {
                    // A fade lasts 1000 ms from fadeStartTime. After that, fadeStartTime is
                    // cleared and nothing more is drawn.
                    if (curTime - fadeStartTime >= 1000) {
                        fadeStartTime = 0;
                        return;
                    }
                    //Percentage to draw the circle
                    final float durationPercent = (curTime - fadeStartTime) % 1000 / 10F;
                    //Scale the percentage to 0..1
                    final float scalePercent = durationPercent / 100;
                    //Get the half
                    final float maxRadius = width / 2;
                    //Radius for the current fade step
                    final float radius = maxRadius * interpolator.getInterpolation(scalePercent);
                    //Set the rect to draw the circle
                    rectF.set(centerX - radius, 0, centerX + radius, height);
                    // A layer with alpha 0 is invisible when composited. restoreToLayer makes sure
                    // the pulse is redrawn after this layer is restored.
                    canvas.saveLayerAlpha(rectF, 0, 0);
                    restoreToLayer = true;
                }

                //During the first cycle, set the base color
                if (diffTime2 == 0) {
                    canvas.drawColor(colorBase);

                    //If the progress is in a position between 0 and 25% set the colorThree
                } else if (progressPercent >= 0 && progressPercent < 25) {
                    canvas.drawColor(colorThree);

                    //If the progress is in a position between 25 and 50% set the colorBase
                } else if (progressPercent >= 25 && progressPercent < 50) {
                    canvas.drawColor(colorBase);

                    //If the progress is in a position between 50 and 75% set the colorOne
                } else if (progressPercent >= 50 && progressPercent < 75) {
                    canvas.drawColor(colorOne);

                    //If the progress is in a position between 75 and 100% set the colorTwo
                } else {
                    canvas.drawColor(colorTwo);
                }

                //If the progress is between 0 and 25%
                //Draw the 0% circle progress  base color
                if (progressPercent >= 0 && progressPercent <= 25) {
                    // This maps 0..25 to 0.5..1.0. For example, progressPercent 10 gives 0.7.
                    final float percent = (progressPercent + 25F) * 2F / 100F;
                    drawRing(canvas, centerX, centerY, colorBase, percent);
                }
                //If the progress is between 0 and 50%
                //Draw the 25% circle progress  base color one
                if (progressPercent >= 0 && progressPercent <= 50) {
                    // This maps 0..50 to 0..1. Rings are drawn in this order, so later rings cover
                    // earlier ones.
                    final float percent = progressPercent * 2F / 100F;
                    drawRing(canvas, centerX, centerY, colorOne, percent);
                }

                //If the progress is between 25 and 75%
                //Draw the 50% circle progress  base color two
                if (progressPercent >= 25 && progressPercent <= 75) {
                    // This maps 25..75 to 0..1.
                    final float percent = (progressPercent - 25F) * 2F / 100F;
                    drawRing(canvas, centerX, centerY, colorTwo, percent);
                }

                //If the progress is between 50 and 100%
                //Draw the 75% circle progress  base color three
                if (progressPercent >= 50 && progressPercent <= 100) {
                    // This maps 50..100 to 0..1.
                    final float percent = (progressPercent - 50F) * 2F / 100F;
                    drawRing(canvas, centerX, centerY, colorThree, percent);
                }

                // This maps 75..100 to 0..0.5. The bounds are inclusive, so at exactly 25, 50 or
                // 75 two adjacent rings are both drawn.
                if (progressPercent >= 75 && progressPercent <= 100) {
                    final float percent = (progressPercent - 75F) * 2F / 100F;
                    drawRing(canvas, centerX, centerY, colorBase, percent);
                }

                // The pulse is only drawn when radiusFactor is positive. Inside the fade layer it
                // must be drawn after the layer is restored, or the zero alpha would hide it.
                if (radiusFactor > 0) {
                    if (restoreToLayer) {
                        canvas.restoreToCount(restoreCount);

                        final int restoreCount2 = canvas.save();
                        canvas.clipRect(clipRect);

                        drawPulse(canvas, centerX, centerY);

                        canvas.restoreToCount(restoreCount2);
                    } else {
                        canvas.restoreToCount(restoreCount);
                    }
                } else {
                    canvas.restoreToCount(restoreCount);
                }

                ViewCompat.postInvalidateOnAnimation(view);

            } else if (radiusFactor > 0 && radiusFactor <= 1.0) {
                //If is not running only draw the pulse
                drawPulse(canvas, centerX, centerY);

                canvas.restoreToCount(restoreCount);
            } else {
                canvas.restoreToCount(restoreCount);
            }

        }

        private void drawPulse(Canvas canvas, int centerX, int centerY) {
            paint.setColor(colorBase);
            // The radius is centerX scaled by radiusFactor, so 1.0 spans half the clip width.
            canvas.drawCircle(centerX, centerY, centerX * radiusFactor, paint);
        }

        /**
         * Draw a circle with the given color, scaled by the interpolated percent
         */
        private void drawRing(Canvas canvas, float centerX, float centerY, int color, float percent) {
            // At percent 1 the circle's radius is centerX before interpolation. save/restore keeps
            // the translate and scale from reaching later drawing.
            paint.setColor(color);
            canvas.save();
            canvas.translate(centerX, centerY);
            final float interpolation = interpolator.getInterpolation(percent);
            canvas.scale(interpolation, interpolation);
            canvas.drawCircle(0, 0, centerX, paint);
            canvas.restore();
        }

        /**
         * The fields are written into the existing rect. draw reads its width and height on every
         * frame.
         */
        void setBounds(int left, int top, int right, int bottom) {
            clipRect.left = left;
            clipRect.top = top;
            clipRect.right = right;
            clipRect.bottom = bottom;
        }
    }
}
