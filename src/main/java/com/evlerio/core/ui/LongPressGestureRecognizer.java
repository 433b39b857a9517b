/*
 * Recognizes a held press and repeats it. The first event is saved and a delayed task is posted.
 * If the finger stays within touch slop until the task runs, the task re-dispatches the latest
 * event as a move. Seeing the dispatching flag, handleTouch then calls onLongPressRepeat with a
 * rising count and schedules the next round after the repeat delay. Moving beyond slop restarts
 * the timer from the new spot with the count back at zero. A second pointer or an unsuitable
 * listener stops detection.
 */
package com.evlerio.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.evlerio.reader.ui.general.ReaderUi;

public class LongPressGestureRecognizer extends GestureRecognizer {
    private MotionEvent downEvent = null;
    private MotionEvent lastEvent = null;
    /**
     * The first delay is 1.5 times the reader's long-press timeout, and the repeat delay starts at
     * the same value.
     */
    private int longPressDelay = (int) (ReaderUi.getLongPressTimeout() * 1.5F);
    private int pressCount = 0;
    private int repeatDelay;
    /**
     * Only the task stored here may act; replacing or clearing it turns any earlier posted
     * runnables into no-ops, because they are never removed from the view.
     */
    private LongPressGestureRecognizer.LongPressTask pendingTask;
    /**
     * True only while LongPressTask dispatches its synthetic move, which is how handleTouch tells
     * a timer tick from real finger input.
     */
    private boolean dispatching;

    public LongPressGestureRecognizer() {
        this.repeatDelay = this.longPressDelay;
        this.pendingTask = null;
        this.dispatching = false;
    }

    public int getLongPressDelay() {
        return this.longPressDelay;
    }

    public void setLongPressDelay(int longPressDelay) {
        this.longPressDelay = longPressDelay;
    }

    public int getRepeatDelay() {
        return this.repeatDelay;
    }

    public void setRepeatDelay(int repeat) {
        this.repeatDelay = repeat;
    }

    @Override
    protected void onReset(View view, boolean release) {
        if (this.downEvent != null) {
            this.downEvent.recycle();
            this.downEvent = null;
        }

        if (this.lastEvent != null) {
            this.lastEvent.recycle();
            this.lastEvent = null;
        }

        this.pendingTask = null;
        this.dispatching = false;
        this.pressCount = 0;
    }

    @Override
    protected void handleTouch(View view, MotionEvent event, boolean consumed, GestureListener listener) {
        if (!(listener instanceof LongPressListener)) {
            this.keepDetecting(false);
            this.pendingTask = null;
        } else {
            LongPressListener longPressListener = (LongPressListener) listener;
            // A multi-touch sequence is not a long press; clearing the task cancels any timer in
            // flight.
            if (event.getPointerCount() > 1) {
                this.keepDetecting(false);
                this.pendingTask = null;
            } else {
                // This is the first event of the sequence: remember it and start the initial
                // timer.
                if (this.downEvent == null) {
                    this.downEvent = MotionEvent.obtainNoHistory(event);
                    this.pendingTask = new LongPressGestureRecognizer.LongPressTask(view);
                    view.postDelayed(this.pendingTask, this.longPressDelay);
                    return;
                }

                // The previous copy is recycled before a fresh copy is stored.
                if (this.lastEvent != null) {
                    this.lastEvent.recycle();
                    this.lastEvent = null;
                }

                this.lastEvent = MotionEvent.obtainNoHistory(event);
                // The slop is measured between the anchor event and the latest event in raw screen
                // coordinates.
                if (this.distance(new PointF(this.downEvent.getRawX(), this.downEvent.getRawY()), new PointF(this.lastEvent.getRawX(), this.lastEvent.getRawY())) > this.getTouchSlop(view)) {
                    // The finger moved away, so the count restarts at zero and the latest event
                    // becomes the new anchor for a full delay.
                    this.pressCount = 0;
                    this.downEvent = this.lastEvent;
                    this.lastEvent = null;
                    this.pendingTask = new LongPressGestureRecognizer.LongPressTask(view);
                    view.postDelayed(this.pendingTask, this.longPressDelay);
                } else if (this.dispatching) {
                    // The first repeat passes count 0, the next 1, and so on; the point is the
                    // first pointer's position in the event's own coordinates.
                    longPressListener.onLongPressRepeat(view, new PointF(this.lastEvent.getX(0), this.lastEvent.getY(0)), this.pressCount++);
                    this.downEvent = this.lastEvent;
                    this.lastEvent = null;
                    this.pendingTask = new LongPressGestureRecognizer.LongPressTask(view);
                    // Repeats after the first are spaced by repeatDelay rather than
                    // longPressDelay.
                    view.postDelayed(this.pendingTask, this.repeatDelay);
                }
            }
        }
    }

    public interface LongPressListener extends GestureListener {
        void onLongPressRepeat(View view, PointF point, int count);
    }

    private class LongPressTask implements Runnable {
        private final View target;

        public LongPressTask(View target) {
            this.target = target;
        }

        @Override
        public void run() {
            // Stale tasks, and views that have left touch mode, do nothing.
            if (LongPressGestureRecognizer.this.pendingTask == this && this.target.isInTouchMode()) {
                LongPressGestureRecognizer.this.pendingTask = null;
                MotionEvent event;
                // The most recent event is preferred, with the down event as fallback.
                if (LongPressGestureRecognizer.this.lastEvent != null) {
                    event = LongPressGestureRecognizer.this.lastEvent;
                } else {
                    event = LongPressGestureRecognizer.this.downEvent;
                }

                // No synthetic move is sent after the gesture ended.
                if (LongPressGestureRecognizer.this.isDetecting() && event != null && event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                    // Re-dispatch the pending event as a move so the recognizer fires while the finger rests
                    LongPressGestureRecognizer.this.dispatching = true;
                    // A copy is dispatched so the saved event keeps its action; handleTouch takes
                    // its own copy into lastEvent.
                    event = MotionEvent.obtainNoHistory(event);
                    event.setAction(MotionEvent.ACTION_MOVE);
                    this.target.dispatchTouchEvent(event);
                    event.recycle();
                    LongPressGestureRecognizer.this.dispatching = false;
                }
            }

        }
    }
}
