package com.evlerio.core.ui;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Drives a scroll in one of two ways: startScroll eases over a fixed time to a fixed target, and
 * fling decelerates from a start velocity that sets both distance and duration. Callers poll
 * positions with computeScrollOffset.
 */
class FlingScroller {
    private static final int DEFAULT_DURATION = 250;

    private static final int SAMPLE_COUNT = 100;

    private static final int MODE_INTERPOLATED = 0;
    private static final int MODE_SPLINE = 1;

    /**
     * About 2.73. Fling duration and distance below are both powers of START_TENSION * velocity /
     * INFLEXION built from it.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
    private static float INFLEXION = 800.0f;
    private static float START_TENSION = 0.4f;
    private static float END_TENSION = 1f - START_TENSION;

    /**
     * Distance fraction sampled at time fractions 0, 0.01 ... 1. The 101 entries let the spline
     * lookup always read index + 1.
     */
    private static final float[] SPLINE_POSITION = new float[SAMPLE_COUNT + 1];
    private static float VISCOUS_FLUID_SCALE;
    private static float VISCOUS_FLUID_NORMALIZE;

    static {
        // x_min is not reset per sample. Alpha grows with j, so each root lies at or right of the
        // previous one and the bisection can start there.
        float x_min = 0.0f;
        for (int j = 0; j <= SAMPLE_COUNT; j++) {
            float coef;
            final float alpha = j / (float) SAMPLE_COUNT;

            float x_max = 1.0f;
            float x, tx;
            // Bisection for the x where the tension curve equals alpha, to within 1e-5.
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * START_TENSION + x * END_TENSION) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5)
                    break;
                if (tx > alpha)
                    x_max = x;
                else
                    x_min = x;
            }
            // The stored value uses the curve with both tensions at 1, 3x(1-x) + x^3, at the found
            // x.
            SPLINE_POSITION[j] = coef + x * x * x;
        }
        // Forced to exactly 1 so the last segment ends at the fling's final position.
        SPLINE_POSITION[SAMPLE_COUNT] = 1.0f;

        // This controls the viscous fluid effect (how much of it)
        VISCOUS_FLUID_SCALE = 8.0f;
        // must be set to 1.0 (used in viscousFluid())
        VISCOUS_FLUID_NORMALIZE = 1.0f;

        // NORMALIZE is still 1 here, so this divides by the raw value at 1. Afterwards
        // viscousFluid(1) returns 1.
        VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    }

    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished = true;
    private Interpolator interpolator;
    private float currVelocity;
    private final float ppi;
    private float physicalCoeff;
    private boolean flywheel;

    public FlingScroller(Context context) {
        this(context, null);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        // Flywheel carry-over between flings is on by default only for target SDK 11 and later.
        this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }

    public FlingScroller(Context context, Interpolator interp, boolean flywheel) {
        interpolator = interp;
        // Pixels per inch: 160 times density, e.g. 320 at density 2.
        ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoeff = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    /**
     * The amount of friction applied to scroll's deceleration.
     *
     * @param friction A scalar dimension-less value representing the coefficient of
     *                 friction.
     */
    public final void setFriction(float friction) {
        physicalCoeff = computeDeceleration(friction);
    }

    /**
     * Deceleration in pixels per second squared. At 320 ppi and friction 0.015 it is about 1853.
     */
    private float computeDeceleration(float friction) {
        // Earth gravity in inches/s^2
        final float g = 386.0878f;
        return ppi * g * friction;
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Force the finished field to a particular value.
     *
     * @param finished The new finished value.
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns how long the scroll event will take, in milliseconds.
     *
     * @return The duration of the scroll in milliseconds.
     */
    public final int getDuration() {
        return duration;
    }

    /**
     * Returns the current X offset in the scroll.
     *
     * @return The new X offset as an absolute distance from the origin.
     */
    public final int getCurrX() {
        return currX;
    }

    /**
     * Returns the current Y offset in the scroll.
     *
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final int getCurrY() {
        return currY;
    }

    /**
     * @return The original velocity less the deceleration. Result may be
     * negative.
     */
    public float getCurrVelocity() {
        // Dividing by 2000 turns milliseconds into seconds and halves the deceleration term.
        return currVelocity - physicalCoeff * timePassed() / 2000.0f;
    }

    /**
     * Returns the start X offset in the scroll.
     *
     * @return The start X offset as an absolute distance from the origin.
     */
    public final int getStartX() {
        return startX;
    }

    /**
     * Returns the start Y offset in the scroll.
     *
     * @return The start Y offset as an absolute distance from the origin.
     */
    public final int getStartY() {
        return startY;
    }

    /**
     * Returns the final X offset in the scroll.
     *
     * @return The final X offset as an absolute distance from the origin.
     */
    public final int getFinalX() {
        return finalX;
    }

    /**
     * Returns the final Y offset in the scroll.
     *
     * @return The final Y offset as an absolute distance from the origin.
     */
    public final int getFinalY() {
        return finalY;
    }

    /**
     * Call this when you want to know the new location. If it returns true, the
     * animation is not yet finished.
     */
    public boolean computeScrollOffset() {
        // Returns false only when already finished. The call that reaches the end still returns
        // true so the caller applies the final position.
        if (finished) {
            return false;
        }

        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (timePassed < duration) {
            switch (mode) {
                case MODE_INTERPOLATED:
                    // In [0, 1) because timePassed < duration here.
                    float x = timePassed * durationReciprocal;

                    float coef;
                    if (interpolator == null) {
                        // A null interpolator falls back to the viscous fluid curve.
                        coef = viscousFluid(x);
                    } else {
                        coef = interpolator.getInterpolation(x);
                    }

                    // Interpolated mode ignores the min/max bounds; only fling sets them.
                    currX = startX + Math.round(coef * deltaX);
                    currY = startY + Math.round(coef * deltaY);
                    break;
                case MODE_SPLINE:
                    float t = timePassed / (float) duration;
                    // t < 1 here, so index is at most 99 and index + 1 stays inside the table.
                    final int index = (int) (SAMPLE_COUNT * t);
                    final float t_inf = (float) index / SAMPLE_COUNT;
                    final float t_sup = (float) (index + 1) / SAMPLE_COUNT;
                    final float d_inf = SPLINE_POSITION[index];
                    final float d_sup = SPLINE_POSITION[index + 1];
                    // Linear interpolation between neighbouring samples. For example, t = 0.255
                    // gives index 25 and a value halfway between entries 25 and 26.
                    final float coef2 = d_inf + (t - t_inf) / (t_sup - t_inf)
                            * (d_sup - d_inf);

                    currX = startX + Math.round(coef2 * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(coef2 * (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // Clamping can reach the target before the duration ends; the fling then
                    // finishes early.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }
                    break;
            }
        } else {
            // Past the duration, or with duration 0, snap exactly to the target.
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    /**
     * Start scrolling by providing a starting point and the distance to travel.
     * The scroll will use the default value of 250 milliseconds for the
     * duration.
     *
     * @param startX Starting horizontal scroll offset in pixels. Positive
     *               numbers will scroll the content to the right.
     * @param startY Starting vertical scroll offset in pixels. Positive numbers
     *               will scroll the content up.
     * @param dx     Horizontal distance to travel. Positive numbers will scroll the
     *               content to the left.
     * @param dy     Vertical distance to travel. Positive numbers will scroll the
     *               content up.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    /**
     * Start scrolling by providing a starting point and the distance to travel.
     *
     * @param startX   Starting horizontal scroll offset in pixels. Positive
     *                 numbers will scroll the content to the right.
     * @param startY   Starting vertical scroll offset in pixels. Positive numbers
     *                 will scroll the content up.
     * @param dx       Horizontal distance to travel. Positive numbers will scroll the
     *                 content to the left.
     * @param dy       Vertical distance to travel. Positive numbers will scroll the
     *                 content up.
     * @param duration Duration of the scroll in milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = MODE_INTERPOLATED;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        // Only read while timePassed < duration, so a zero duration never uses this value.
        durationReciprocal = 1.0f / this.duration;
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will
     * depend on the initial velocity of the fling.
     *
     * @param startX    Starting point of the scroll (X)
     * @param startY    Starting point of the scroll (Y)
     * @param velocityX Initial velocity of the fling (X) measured in pixels per
     *                  second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per
     *                  second
     * @param minX      Minimum X value. The scroller will not scroll past this
     *                  point.
     * @param maxX      Maximum X value. The scroller will not scroll past this
     *                  point.
     * @param minY      Minimum Y value. The scroller will not scroll past this
     *                  point.
     * @param maxY      Maximum Y value. The scroller will not scroll past this
     *                  point.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // Remaining speed of the running fling, projected onto its direction of travel.
            float oldVel = getCurrVelocity();

            float dx = (finalX - this.startX);
            float dy = (finalY - this.startY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            // Speeds add only if each axis keeps its sign. A zero axis matches only another zero.
            if (Math.signum((float) velocityX) == Math.signum(oldVelocityX)
                    && Math.signum((float) velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = MODE_SPLINE;
        finished = false;

        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY
                * velocityY);

        currVelocity = velocity;

        // l = ln(0.4 v / 800). At v = 2000 px/s, l = 0, so the fling takes 1000 ms and covers 800
        // px. At v = 4000 it takes about 1493 ms and covers 2388 px.
        final double l = Math.log(START_TENSION * velocity / INFLEXION);
        // Zero velocity gives l = -infinity, which yields duration 0 and distance 0.
        duration = (int) (1000.0 * Math.exp(l / (DECELERATION_RATE - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // Unit direction per axis. The 1.0 for zero velocity does no harm because the distance is
        // then 0.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        // Truncated to whole pixels before being split across the axes.
        float totalDistance = (int) (INFLEXION
                * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l));

        // Stored so computeScrollOffset also clamps every frame.
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    /**
     * Ease curve over [0, 1]. Up to a scaled x of 1 it is x - (1 - e^-x), which reaches 1/e. After
     * that it rises from 1/e towards 1, so both pieces meet. The scale of 8 puts the switch at
     * input 0.125.
     */
    static float viscousFluid(float x) {
        x *= VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787944117f; // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= VISCOUS_FLUID_NORMALIZE;
        return x;
    }

    /**
     * Jumps straight to the target; the next computeScrollOffset returns false.
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }

    /**
     * Extend the scroll animation. This allows a running animation to scroll
     * further and longer, when used with {@link #setFinalX(int)} or
     * {@link #setFinalY(int)}.
     *
     * @param extend Additional time to scroll in milliseconds.
     * @see #setFinalX(int)
     * @see #setFinalY(int)
     */
    public void extendDuration(int extend) {
        // Duration counts from the original start time, so the new value is elapsed time plus
        // extend.
        int passed = timePassed();
        duration = passed + extend;
        // Used only by interpolated mode.
        durationReciprocal = 1.0f / duration;
        finished = false;
    }

    /**
     * Returns the time elapsed since the beginning of the scrolling.
     *
     * @return The elapsed time in milliseconds.
     */

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    public void setFinalX(int newX) {
        finalX = newX;
        // deltaX drives interpolated mode, while fling mode reads finalX directly. Clearing
        // finished resumes polling.
        deltaX = finalX - startX;
        finished = false;
    }

    public void setFinalY(int newY) {
        finalY = newY;
        deltaY = finalY - startY;
        finished = false;
    }

    /**
     * Returns whether an unfinished scroll is moving in the direction of the given velocities.
     *
     * @return true if both velocity signs match the current scroll direction
     */
    public boolean isScrollingInDirection(float xvel, float yvel) {
        // A zero velocity component matches only zero travel on that axis.
        return !finished && Math.signum(xvel) == Math.signum(finalX - startX) &&
                Math.signum(yvel) == Math.signum(finalY - startY);
    }
}
