package com.evlerio.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import java.util.ArrayDeque;

/**
 * Screen units, view geometry and pools of the small objects that drawing code borrows per frame.
 */
public class DisplayUtils {
    private static final int SCROLL_TIME_UNIT = 200;

    /**
     * Hands out pooled objects, or new ones when the pool is empty.
     */
    public abstract static class Pool<T> {
        private final ArrayDeque<T> free = new ArrayDeque<>();

        protected abstract T newInstance();

        public synchronized T acquire() {
            T item = free.poll();
            return item != null ? item : newInstance();
        }

        public synchronized void release(T item) {
            free.push(item);
        }
    }

    public static final Pool<Rect> RECT_POOL = new Pool<Rect>() {
        @Override
        protected Rect newInstance() {
            return new Rect();
        }
    };

    public static final Pool<RectF> RECTF_POOL = new Pool<RectF>() {
        @Override
        protected RectF newInstance() {
            return new RectF();
        }
    };

    public static final Pool<Paint> PAINT_POOL = new Pool<Paint>() {
        @Override
        protected Paint newInstance() {
            return new Paint();
        }
    };

    public static int dip2px(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static float sp2px(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The duration in milliseconds of a smooth scroll over the given number of screens.
     */
    public static int getScrollTime(int screens) {
        return SCROLL_TIME_UNIT * screens;
    }

    public static int getScaledTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static float getScaledMinFlingVelocity(Context context) {
        return ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public static float getScaledMaxFlingVelocity(Context context) {
        return ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * A copy of the event in the view's coordinates, from those of the given ancestor, or of the
     * screen when it is null. The caller recycles the copy.
     */
    public static MotionEvent toLocalEvent(MotionEvent event, View view, View ancestor) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        float originX = event.getRawX() - event.getX();
        float originY = event.getRawY() - event.getY();
        if (ancestor != null) {
            int[] ancestorLocation = new int[2];
            ancestor.getLocationOnScreen(ancestorLocation);
            originX = ancestorLocation[0];
            originY = ancestorLocation[1];
        }
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(originX - viewLocation[0], originY - viewLocation[1]);
        return local;
    }

    /**
     * Turns a vector in the view's coordinates by the view's own rotation and scale, into its
     * parent's coordinates.
     */
    public static void transformVector(PointF vector, View view) {
        Matrix matrix = view.getMatrix();
        if (!matrix.isIdentity()) {
            float[] v = {vector.x, vector.y};
            matrix.mapVectors(v);
            vector.set(v[0], v[1]);
        }
    }

    /**
     * Whether the direction from origin to point lies between the two angles, in degrees from the
     * positive x axis either way round (0 to 180).
     */
    public static boolean isAngleInRange(PointF origin, PointF point, float minAngle, float maxAngle) {
        double angle = Math.toDegrees(Math.atan2(Math.abs(point.y - origin.y), point.x - origin.x));
        return angle >= minAngle && angle <= maxAngle;
    }

    /**
     * Offsets a rect in the view's coordinates to the screen.
     */
    public static void mapRectToScreen(Rect rect, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
    }

    /**
     * Runs the runnable once after the view's next layout.
     */
    public static void runAfterLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    public static float pixelsToDips(Context context, int pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A pause of the given number of time units, in milliseconds: the time a screen takes to scroll.
     */
    public static int getDelay(int units) {
        return SCROLL_TIME_UNIT * units;
    }

    /**
     * Draws one line of text in the rect, placed by the gravity (Gravity.CENTER centres it).
     */
    public static void drawCenteredText(Canvas canvas, String text, Rect rect, int gravity, Paint paint) {
        Rect placed = new Rect();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        Gravity.apply(gravity, (int) paint.measureText(text), metrics.descent - metrics.ascent, rect, placed);
        canvas.drawText(text, placed.left, placed.top - metrics.ascent, paint);
    }

    /**
     * Fades the view in from transparent; onEnd, when given, runs once it is opaque.
     */
    public static void fadeInView(View view, Runnable onEnd) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(getDelay(1)).withEndAction(onEnd);
    }

    /**
     * Fades the view out, then hides it (INVISIBLE, at full alpha again); onEnd, when given, runs
     * then.
     */
    public static void fadeOutView(final View view, final Runnable onEnd) {
        view.animate().alpha(0f).setDuration(getDelay(1)).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }
}
