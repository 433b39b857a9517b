/*
 * Draws a vertical thumb at the view's right edge, placed in proportion to the target's scroll
 * offset, fades it out after a delay, and lets the user drag it to scroll. Scroll callbacks and
 * refresh re-arm the shared FadeRunnable through scheduleFade, which marks it visible and reposts
 * it. When it runs, it starts an alpha key-frame animation that drawThumb steps each frame until
 * the thumb is hidden. handleTouch hit-tests thumbBounds and, while dragging, holds off the fade
 * and has moveThumb turn thumb movement into scroll distance. moveThumb rewrites thumbBounds on
 * every call, and drawing, hit testing and dragging all read it.
 */
package com.evlerio.core.ui.fastscroll;

import android.graphics.Canvas;
import android.graphics.Interpolator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

final class ThumbFastScroller implements FastScroller {
    /**
     * The shortest delay before a fade, in ms. It is used by flash and applied whenever the thumb
     * appears from the hidden state.
     */
    private static final long MIN_FLASH_DELAY = 500;
    private static final long FLASH_DURATION = 500;

    private final View view;
    private final Drawable thumb;
    private final Rect thumbBounds;
    private final FastScrollTarget target;
    private final FadeRunnable fader;
    private float lastTouchY;
    private boolean dragging;

    ThumbFastScroller(FastScrollTarget target) {
        this.view = target.getFastScrollableView();
        // Only this thumb is shown, not the view's built-in scrollbar.
        this.view.setVerticalScrollBarEnabled(false);
        thumb = this.view.getResources().getDrawable(com.evlerio.common.R.drawable.general__shared__thumb_seek_vert);
        // Starts at the drawable's intrinsic size at the origin; moveThumb then moves it to the
        // right edge and the scroll position, keeping that size.
        thumbBounds = new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        this.target = target;
        fader = new FadeRunnable(this.view);
    }

    @Override
    public void refresh() {
        scheduleFadeOut();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN can start a drag from the intercept path; every other action is passed
        // by here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return handleTouch(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void onScrollChanged(int firstVisibleItem) {
        // Scrolling re-shows the thumb wherever the content is, while attached.
        if (ViewCompat.isAttachedToWindow(view)) {
            scheduleFadeOut();
        }
    }

    @Override
    public void onScrollStateChanged(int newState) {
        // Reaching idle restarts the countdown, so the thumb hides some time after scrolling
        // stops.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scheduleFadeOut();
        }
    }

    @Override
    public boolean flash() {
        return scheduleFade(MIN_FLASH_DELAY);
    }

    @Override
    public void draw(Canvas canvas) {
        drawThumb(canvas);
    }

    private boolean scheduleFadeOut() {
        // Waits four times the system default scroll delay; for instance, a 300 ms default would
        // start the fade 1200 ms later.
        return scheduleFade(fader.scrollBarDefaultDelay * 4);
    }

    /**
     * Always invalidates so the thumb is drawn, and always returns false. While dragging no timer
     * is posted, so the thumb stays opaque until the drag ends and flash is called. Coming from
     * hidden, the delay is raised to at least MIN_FLASH_DELAY.
     */
    private boolean scheduleFade(long delay) {
        ViewCompat.postInvalidateOnAnimation(view);
        if (!dragging) {
            if (fader.state == FadeRunnable.STATE_HIDDEN) {
                delay = Math.max(MIN_FLASH_DELAY, delay);
            }
            long fadeStartTime = AnimationUtils.currentAnimationTimeMillis() + delay;
            fader.fadeStartTime = fadeStartTime;
            fader.state = FadeRunnable.STATE_VISIBLE;
            // Removing the pending runnable first means only the latest start time counts, so each
            // new call pushes the fade later.
            view.removeCallbacks(fader);
            view.postDelayed(fader, fadeStartTime - AnimationUtils.currentAnimationTimeMillis());
        }
        return false;
    }

    private boolean handleTouch(MotionEvent event) {
        boolean captured = false;
        int action = event.getActionMasked();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A hidden thumb cannot be grabbed; the down event passes on uncaptured.
                if (fader.state == FadeRunnable.STATE_HIDDEN) {
                    dragging = false;
                    break;
                }
                if (!dragging) {
                    // Refreshes thumbBounds to the current scroll position before hit-testing,
                    // since the content may have scrolled since the last draw. The test uses view
                    // coordinates, the same as the event.
                    moveThumb(0);
                    float x = event.getX();
                    boolean containedY = (y >= thumbBounds.top && y <= thumbBounds.bottom);
                    boolean containedX = (x >= thumbBounds.left && x <= thumbBounds.right);
                    if (containedY && containedX) {
                        dragging = true;
                        lastTouchY = y;
                        // The target receives the down and then a cancelled copy, so its own
                        // gesture starts and ends at once instead of claiming the following moves.
                        // The copy from obtain is recycled after use.
                        target.forwardTouchEvent(event);
                        final MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        target.forwardTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        moveThumb(0);
                        // No fade is pending while the thumb is held.
                        view.removeCallbacks(fader);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // lastTouchY advances only when the rounded delta is nonzero, so slow moves
                    // accumulate. For example, two moves of 0.4 px give round(0.4)=0 and then
                    // round(0.8)=1.
                    int deltaY = Math.round(y - lastTouchY);
                    if (deltaY != 0) {
                        moveThumb(deltaY);
                        lastTouchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Ending a drag re-arms the fade through flash, using MIN_FLASH_DELAY.
                    flash();
                }
                break;
        }

        // Runs on every event of a drag: the event is consumed, the thumb redrawn, and ancestors
        // are kept from intercepting the gesture.
        if (dragging) {
            captured = true;
            view.invalidate();
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }

        return captured;
    }

    /**
     * The thumb is opaque while dragging or visible, and takes its alpha from the interpolator
     * while fading. Nothing is drawn when it is hidden.
     */
    private void drawThumb(Canvas canvas) {
        boolean needXFade = false;
        if (dragging) {
            thumb.setAlpha(0xFF);
        } else if (fader.state != FadeRunnable.STATE_HIDDEN) {
            if (fader.state == FadeRunnable.STATE_FADING) {
                if (fader.alphaValues == null)
                    fader.alphaValues = new float[1];

                float[] values = fader.alphaValues;
                // Anchored at the first index, only one value in the array
                Interpolator.Result result = fader.alphaInterpolator.timeToValues(values);
                // FREEZE_END means the time is past the last key frame, so the fade is over; the
                // next draw returns early.
                if (result == Interpolator.Result.FREEZE_END) {
                    fader.state = FadeRunnable.STATE_HIDDEN;
                } else {
                    thumb.setAlpha(Math.round(values[0]));
                }
                // A fading frame invalidates again at the end, so the next frame steps the alpha
                // further. The loop stops once the state is hidden.
                needXFade = true;
            } else {
                thumb.setAlpha(0xFF);
            }
        } else {
            return;
        }

        // moveThumb(0) places the thumb without scrolling and returns false when there is nothing
        // to scroll, in which case no thumb is drawn.
        if (moveThumb(0)) {
            int scrollY = view.getScrollY();
            int scrollX = view.getScrollX();
            // thumbBounds is in view coordinates; adding the scroll offsets puts the thumb where
            // the scrolled canvas shows the visible area.
            thumb.setBounds(
                    thumbBounds.left + scrollX,
                    thumbBounds.top + scrollY,
                    thumbBounds.right + scrollX,
                    thumbBounds.bottom + scrollY);
            thumb.draw(canvas);
        }

        if (needXFade) {
            view.invalidate();
        }
    }

    /**
     * Static, so it holds the view but not the scroller. scheduleFade sets fadeStartTime and state
     * before posting it.
     */
    private static class FadeRunnable implements Runnable {
        private static final int STATE_HIDDEN = 0;
        private static final int STATE_VISIBLE = 1;
        private static final int STATE_FADING = 2;
        private static final float[] OPAQUE_ALPHA = new float[] {0xFF};
        private static final float[] TRANSPARENT_ALPHA = new float[] {0};
        public View view;
        private final Interpolator alphaInterpolator;
        private final int scrollBarDefaultDelay;
        private final int scrollBarFadeDuration;
        private long fadeStartTime;
        private int state;
        private float[] alphaValues;

        FadeRunnable(View view) {
            // One value per key frame and two key frames: opaque at the start of the fade,
            // transparent once the scrollbar fade duration has passed.
            alphaInterpolator = new Interpolator(1, 2);
            state = STATE_HIDDEN;
            scrollBarDefaultDelay = ViewConfiguration.getScrollDefaultDelay();
            scrollBarFadeDuration = ViewConfiguration.getScrollBarFadeDuration();
            this.view = view;
        }

        @Override
        public void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();

            // If it runs before fadeStartTime, nothing happens and nothing is reposted, so the
            // thumb stays visible until scheduleFade is called again.
            if (now >= fadeStartTime) {
                // Frames run from 0xFF at now to 0 at now plus the fade duration; the invalidate
                // lets drawThumb start stepping.
                int end = (int) now;
                Interpolator interpolator = alphaInterpolator;
                interpolator.setKeyFrame(0, end, OPAQUE_ALPHA);
                interpolator.setKeyFrame(1, end + scrollBarFadeDuration, TRANSPARENT_ALPHA);
                state = STATE_FADING;
                view.invalidate();
            }
        }
    }

    /**
     * For example, with range 3000 and extent 1000, maxScrollY is 2000; a view 1000 px tall with a
     * 100 px thumb gives maxThumbScrollY 900, so offset 500 puts the thumb top at
     * round(0.25*900)=225.
     */
    private boolean moveThumb(int dragDeltaY) {
        int w = thumbBounds.width();
        // The thumb is pinned to the right edge on every call, because the view width may have
        // changed.
        thumbBounds.right = view.getWidth();
        thumbBounds.left = thumbBounds.right - w;

        int rangeY = target.getScrollRange();
        // Returns false, so no thumb is drawn, when there is no range or the content fits in the
        // visible extent.
        if (rangeY <= 0) {
            return false;
        }

        int scrollOffset = target.getScrollOffset();
        int maxScrollY = rangeY - target.getVisibleExtent();
        if (maxScrollY <= 0) {
            return false;
        }

        int viewHeight = view.getHeight();
        int thumbHeight = thumbBounds.height();
        thumbBounds.bottom = thumbBounds.top + thumbHeight;
        int maxThumbScrollY = viewHeight - thumbHeight;
        int thumbTop = Math.round(scrollOffset * 1f / maxScrollY * maxThumbScrollY);
        thumbBounds.offsetTo(thumbBounds.left, thumbTop);

        // A drag moves the thumb by the delta clamped to 0..maxThumbScrollY, then scrolls by the
        // matching content distance from the current offset.
        if (dragDeltaY != 0) {
            int dragEndY = thumbTop + dragDeltaY;
            if (dragEndY > maxThumbScrollY) {
                dragEndY = maxThumbScrollY;
            } else if (dragEndY < 0) {
                dragEndY = 0;
            }
            // Continuing the example, a delta of 90 takes the thumb from 225 to 315, so dragY =
            // round(2000*315/900) - 500 = 700 - 500 = 200.
            int dragY = Math.round(maxScrollY * (dragEndY * 1f / maxThumbScrollY)) - scrollOffset;
            // An AbsListView scrolls through smoothScrollBy with a duration of 0; any other view
            // uses scrollBy.
            if (view instanceof AbsListView) {
                ((AbsListView) view).smoothScrollBy(dragY, 0);
            } else {
                view.scrollBy(0, dragY);
            }
        }
        return true;
    }
}
