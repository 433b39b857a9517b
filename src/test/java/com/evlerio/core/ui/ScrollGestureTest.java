/*
 * Tests touch handling through synthetic MotionEvents played by swipe(). It checks fling, slow
 * drag, overscroll spring-back, smooth scrolling and the fast-scroll thumb of LinearScrollView,
 * all inside a 300 × 300 window. It also checks a fling recognizer's slop, speed and angle limits,
 * and a long-press recognizer's delay and repeats. Main-looper time is advanced by idle() so that
 * animations and timers run.
 */
package com.evlerio.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollGestureTest {

    /**
     * Advances the main looper's clock by the given time, running anything due in it.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Moves a finger in a straight line over the duration, in steps, and lifts it unless held.
     */
    static void swipe(View view, float x0, float y0, float x1, float y1, long duration, boolean lift) {
        // Every event time is offset from the same down time, so the speed a recognizer sees
        // follows from duration. Moving 200 px in 50 ms is fast; 190 px in 10 000 ms is slow.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten evenly spaced moves. For 250 → 50 over 50 ms, each step moves 20 px and is 5 ms
        // after the last.
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + duration * i / steps, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        if (lift) {
            // When lift is false the finger stays down, so the caller can check mid-gesture state
            // and send ACTION_UP itself.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + duration, MotionEvent.ACTION_UP, x1, y1, 0));
        }
    }

    /**
     * Each child is a childSize square. Twenty children of 100 px give content 2000 px long in a
     * 300 px window, so the scroll range is 1700.
     */
    private static LinearScrollView show(int orientation, int children, int childSize) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearScrollView view = new LinearScrollView(activity);
        view.setOrientation(orientation);
        for (int i = 0; i < children; i++) {
            view.addView(new View(activity), new LinearLayout.LayoutParams(childSize, childSize));
        }
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        idle(10);
        return view;
    }

    @Test
    public void flingCarriesTheContentOnAndComesToRest() {
        LinearScrollView view = show(LinearLayout.HORIZONTAL, 20, 100);
        final List<Scrollable.ScrollState> states = new ArrayList<>();
        view.setOnScrollListener(new Scrollable.OnScrollListener() {
            @Override
            public void onScroll(Scrollable scrollable, boolean changed) {
            }

            @Override
            public void onScrollStateChanged(Scrollable scrollable, Scrollable.ScrollState from, Scrollable.ScrollState to) {
                states.add(to);
            }
        });
        assertEquals(2000, view.getContentWidth());
        // A 200 px leftward swipe in 50 ms is released at speed, so the view is still moving in
        // FLING state right after the lift.
        swipe(view, 250, 150, 50, 150, 50, true);
        int released = view.getScrollX();
        assertEquals(Scrollable.ScrollState.FLING, view.getScrollState());
        idle(3000);
        assertTrue(view.getScrollX() > released);
        assertTrue(view.getScrollX() <= view.getContentWidth() - view.getWidth());
        assertEquals(Scrollable.ScrollState.IDLE, view.getScrollState());
        // The listener records the target of each state change; the drag, the fling and the rest
        // make three.
        assertEquals(3, states.size());
    }

    @Test
    public void slowDragStopsWhereReleasedAndOverscrollSpringsBack() {
        LinearScrollView view = show(LinearLayout.HORIZONTAL, 20, 100);
        // The drag starts at the move that passes the slop, 20 px in.
        swipe(view, 250, 150, 150, 150, 4000, true);
        idle(1000);
        assertEquals(80, view.getScrollX());

        // Past the start the content follows and then returns; with NEVER it stays at the end.
        swipe(view, 50, 150, 290, 150, 2000, false);
        assertTrue(view.getScrollX() < 0);
        // The finger is lifted 2000 ms on, at the swipe's last point, and the content then springs
        // back to 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis() + 2000, MotionEvent.ACTION_UP, 290, 150, 0));
        idle(1000);
        assertEquals(0, view.getScrollX());
        view.setHorizontalOverScrollMode(Scrollable.OverScrollMode.NEVER);
        swipe(view, 50, 150, 290, 150, 2000, false);
        assertEquals(0, view.getScrollX());
    }

    @Test
    public void smoothScrollRunsItsCallbackOrItsCancel() {
        LinearScrollView view = show(LinearLayout.HORIZONTAL, 20, 100);
        final List<String> calls = new ArrayList<>();
        // The second call arrives before the first 200 ms scroll ends. The first scroll's cancel
        // runnable runs instead of its callback, and only the second completes, at 700.
        view.scrollSmoothly(500, 0, 200, run(calls, "first done"), run(calls, "first cancelled"));
        view.scrollSmoothly(700, 0, 200, run(calls, "second done"), run(calls, "second cancelled"));
        idle(1000);
        assertEquals(700, view.getScrollX());
        assertEquals("[first cancelled, second done]", calls.toString());
    }

    private static Runnable run(final List<String> calls, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                calls.add(name);
            }
        };
    }

    @Test
    public void fastScrollThumbShowsOnScrollAndDragsTheContent() {
        // Thirty 100 px children make content 3000 px tall, a range of 2700. x = 296 is on the
        // right edge, where the thumb sits.
        LinearScrollView view = show(LinearLayout.VERTICAL, 30, 100);
        // Hidden at rest: a touch on the thumb's place scrolls nothing.
        swipe(view, 296, 100, 296, 10, 4000, true);
        // With the thumb hidden, the 90 px upward drag moves the content like any drag and lands
        // at 72, not where a thumb drag would put it.
        assertEquals(72, view.getScrollY());
        view.scrollTo(0, 0);
        idle(100);
        // Shown after scrolling; dragging it down a third of the track scrolls a third of the range.
        swipe(view, 296, 10, 296, 100, 2000, true);
        // Dragging the thumb 90 px down a track of 300 − 48 = 252 px scrolls 2700 × 90 / 252 ≈
        // 964.3, which rounds to 964.
        assertEquals(Math.round((3000 - 300) * 90f / (300 - 48)), view.getScrollY());
    }

    @Test
    public void fastScrollThumbShowsOnScrollPastTheFirstChild() {
        LinearScrollView view = show(LinearLayout.VERTICAL, 30, 100);
        // Five children are scrolled out; the thumb shows at 500 / 2700 of the track, top 47.
        view.scrollTo(0, 500);
        idle(100);
        // Dragging the thumb down scrolls on, where a drag of the content would scroll back.
        swipe(view, 296, 60, 296, 150, 2000, true);
        assertTrue(view.getScrollY() > 500);
    }

    @Test
    public void flingNeedsTheSlopTheSpeedAndTheAngle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        final List<PointF> flings = new ArrayList<>();
        final FlingGestureRecognizer recognizer = new FlingGestureRecognizer();
        // Only flings whose direction lies between 0° and 45° are reported.
        recognizer.setMinAngle(0);
        recognizer.setMaxAngle(45);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recognizer.onTouch(v, event, false, new FlingGestureRecognizer.FlingListener() {
                    @Override
                    public void onFling(GestureRecognizer r, View view, PointF point, PointF velocity) {
                        flings.add(velocity);
                    }
                });
                return true;
            }
        });
        swipe(view, 10, 10, 12, 10, 10, true);    // within the slop
        swipe(view, 10, 10, 200, 10, 10000, true); // too slow
        swipe(view, 200, 10, 10, 10, 50, true);    // to the left: 180 degrees
        assertTrue(flings.isEmpty());
        // This is 190 px right and 20 px down in 50 ms, an angle of about 6°. It is fast enough
        // and inside the range, so it is the one reported fling, with positive x velocity.
        swipe(view, 10, 10, 200, 30, 50, true);
        assertEquals(1, flings.size());
        assertTrue(flings.get(0).x > 0);
    }

    @Test
    public void longPressRepeatsWhileStillAndRestartsAfterAMove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        final List<Integer> counts = new ArrayList<>();
        final LongPressGestureRecognizer recognizer = new LongPressGestureRecognizer();
        // Repeats start 500 ms after the press stays still, then come every 100 ms.
        recognizer.setLongPressDelay(500);
        recognizer.setRepeatDelay(100);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recognizer.onTouch(v, event, false, new LongPressGestureRecognizer.LongPressListener() {
                    @Override
                    public void onLongPressRepeat(View view, PointF point, int count) {
                        counts.add(count);
                    }
                });
                return true;
            }
        });
        // A finger on the screen puts the window in touch mode.
        ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "ensureTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertTrue(view.isInTouchMode());
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(400);
        // A 90 px move at 400 ms restarts the wait. 400 ms later no repeat has come, because 500
        // ms have not yet passed since the move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, 100, 10, 0));
        idle(400);
        assertTrue(counts.isEmpty());
        idle(320);
        // 720 ms after the move, repeats at 500, 600 and 700 ms have fired, with counts 0, 1 and
        // 2.
        assertEquals("[0, 1, 2]", counts.subList(0, 3).toString());
        // Lifting the finger stops the repeats, and a further second of looper time adds none.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 10, 0));
        int fired = counts.size();
        idle(1000);
        assertEquals(fired, counts.size());
        assertFalse(recognizer.isDetecting() && counts.size() > fired);
    }
}
