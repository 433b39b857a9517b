/*
 * Recognizes a fling. It feeds every event of a touch sequence into a velocity tracker. On
 * finger-up, it reports a velocity to the listener only if the finger moved beyond touch slop,
 * some component reached the minimum speed, and the direction falls within the angle range. Unset
 * speed limits fall back to system fling velocities. The tracker is kept between sequences,
 * cleared on reset and recycled on release.
 */
package com.evlerio.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class FlingGestureRecognizer extends GestureRecognizer {
    private final PointF downPoint = new PointF();
    private VelocityTracker velocityTracker = null;
    /**
     * NaN means the scaled system minimum fling velocity is used; any number set here overrides
     * it, and the same holds for maxVelocity.
     */
    private float minVelocity = Float.NaN;
    private float maxVelocity = Float.NaN;
    /**
     * The angle range, in degrees, is passed to DisplayUtils.isAngleInRange; the default range is
     * 0 to 180.
     */
    private float minAngle = 0.0F;
    private float maxAngle = 180.0F;

    public FlingGestureRecognizer() {
    }

    public void setMinVelocity(float minVelocity) {
        this.minVelocity = minVelocity;
    }

    public void setMaxVelocity(float maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public void setMinAngle(float minAngle) {
        this.minAngle = minAngle;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    @Override
    protected void onReset(View view, boolean release) {
        // On release the tracker is freed; otherwise it is only cleared so the next gesture can
        // reuse it.
        if (release) {
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
        } else if (this.velocityTracker != null) {
            this.velocityTracker.clear();
        }

    }

    @Override
    protected void handleTouch(View view, MotionEvent event, boolean consumed, GestureRecognizer.GestureListener listener) {
        // A listener without onFling cannot be served, so detection stops.
        if (!(listener instanceof FlingListener)) {
            this.keepDetecting(false);
        } else {
            FlingListener flingListener = (FlingListener) listener;
            // A copy in the view's local coordinates feeds the tracker and the down and up points,
            // so slop and velocity share one frame; the copy is recycled at the end.
            MotionEvent localEvent = DisplayUtils.toLocalEvent(event, view, null);
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }

            this.velocityTracker.addMovement(localEvent);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                this.downPoint.set(localEvent.getX(), localEvent.getY());
            }

            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                PointF upPoint = new PointF(localEvent.getX(), localEvent.getY());
                // For example, a 5 px move with an 8 px slop ends here, and no fling is reported.
                if (!(this.distance(this.downPoint, upPoint) < DisplayUtils.getScaledTouchSlop(view.getContext()))) {
                    float minSpeed = this.minVelocity;
                    if (Float.isNaN(this.minVelocity)) {
                        minSpeed = DisplayUtils.getScaledMinFlingVelocity(view.getContext());
                    }

                    float maxSpeed = this.maxVelocity;
                    if (Float.isNaN(this.maxVelocity)) {
                        maxSpeed = DisplayUtils.getScaledMaxFlingVelocity(view.getContext());
                    }

                    // A unit of 1000 gives pixels per second, with each component capped at
                    // maxSpeed.
                    this.velocityTracker.computeCurrentVelocity(1000, maxSpeed);
                    PointF velocity = new PointF(this.velocityTracker.getXVelocity(), this.velocityTracker.getYVelocity());
                    // Each axis is tested separately; with a minimum of 150, a velocity of (1200,
                    // 40) becomes (1200, 0), a purely horizontal fling.
                    if (Math.abs(velocity.x) < minSpeed) {
                        velocity.x = 0.0F;
                    }

                    if (Math.abs(velocity.y) < minSpeed) {
                        velocity.y = 0.0F;
                    }

                    // The angle test and the listener both see the velocity after
                    // DisplayUtils.transformVector has adjusted it for the view.
                    DisplayUtils.transformVector(velocity, view);
                    // If both components were zeroed, nothing reached the minimum speed, so no
                    // fling is reported even when the angle test passes.
                    if (DisplayUtils.isAngleInRange(new PointF(0.0F, 0.0F), velocity, this.minAngle, this.maxAngle) && (Float.compare(Math.abs(velocity.x), 0.0F) != 0 || Float.compare(Math.abs(velocity.y), 0.0F) != 0)) {
                        // The reported point comes from the original event's first pointer, not
                        // from the local copy.
                        flingListener.onFling(this, view, new PointF(event.getX(0), event.getY(0)), velocity);
                    }
                }
            }

            localEvent.recycle();
        }
    }

    public interface FlingListener extends GestureListener {
        void onFling(GestureRecognizer recognizer, View view, PointF point, PointF velocity);
    }
}
