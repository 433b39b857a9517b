/*
 * Scrolls a LinearLayout's children along its orientation by moving the view's own scroll offset
 * over content measured without a limit. Each touch passes first through dispatchTouchEvent, where
 * the fling recognizer stores the release velocity, then through the fast scroller, and only then
 * reaches handleScrollTouch, which tracks the finger in lastX and lastY and moves the content
 * through dragBy. On release, onDragFinished springs back, flings or goes idle. Flings and smooth
 * scrolls share one FlingScroller, which animationFrame drives frame by frame. Every state change
 * goes through setScrollState, which tells both the fast scroller and the listener.
 */
package com.evlerio.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.evlerio.core.ui.fastscroll.FastScrollTarget;
import com.evlerio.core.ui.fastscroll.SwitchableFastScroller;

/**
 * A LinearLayout whose content may be longer than the view along its orientation: a drag scrolls
 * it, a fling (FlingGestureRecognizer) carries it on with deceleration (FlingScroller), and a
 * vertical one has a draggable fast-scroll thumb. Horizontal content shows a thumb along the
 * bottom.
 */
public class LinearScrollView extends LinearLayout implements Scrollable, FastScrollTarget {
    /**
     * Drives both flings and smooth scrolls, so starting either one stops the other.
     */
    private final FlingScroller scroller;
    private final FlingGestureRecognizer flingRecognizer = new FlingGestureRecognizer();
    private final SwitchableFastScroller fastScroller;
    private final Rect viewportBounds = new Rect();
    /**
     * Filled by the fling recognizer before the view sees the event, zeroed on each down, and read
     * on up or cancel.
     */
    private final PointF flingVelocity = new PointF();
    private ScrollState scrollState = ScrollState.IDLE;
    /**
     * Uptime in milliseconds of the last state change, so it marks when the view went idle once
     * the state is IDLE.
     */
    private long idleSince;
    private OnScrollListener onScrollListener;
    private OverScrollMode horizontalOverScrollMode = OverScrollMode.ALWAYS;
    private Drawable horizontalSeekDrawable = null;
    private Drawable horizontalThumbDrawable = new ColorDrawable(0x40000000);
    /**
     * Set in onMeasure from the children's unlimited measure; the maximum scroll offsets are
     * derived from these two values.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Position of the last event counted towards a drag; each move is measured from here.
     */
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Callbacks of the running smooth scroll; both are cleared before either runs, so at most one
     * of them runs, and at most once.
     */
    private Runnable smoothFinish;
    private Runnable smoothCancel;

    public LinearScrollView(Context context) {
        this(context, null);
    }

    public LinearScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new FlingScroller(context);
        fastScroller = new SwitchableFastScroller(this);
        // A layout's orientation was set before the fast scroller existed.
        fastScroller.setThumbEnabled(getOrientation() == VERTICAL);
        // A ViewGroup that will not draw skips draw() and goes straight to its children, so
        // without this the thumbs drawn in draw() would not appear.
        setWillNotDraw(false);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // LinearLayout's constructor may call this before fastScroller has been assigned, so it
        // can still be null here.
        if (fastScroller != null) {
            fastScroller.setThumbEnabled(orientation == VERTICAL);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setHorizontalSeekDrawable(Drawable drawable) {
        horizontalSeekDrawable = drawable;
    }

    public void setHorizontalThumbDrawable(Drawable drawable) {
        horizontalThumbDrawable = drawable;
    }

    /**
     * ALWAYS lets a drag pull the content past its ends, to spring back on release.
     */
    public void setHorizontalOverScrollMode(OverScrollMode mode) {
        horizontalOverScrollMode = mode;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    protected void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    protected int getMaxScrollX() {
        // Content 1500 wide in a 1000-wide view gives 500; content narrower than the view gives 0,
        // so it cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    protected int getMaxScrollY() {
        return Math.max(0, contentHeight - getHeight());
    }

    /**
     * Keeps the viewport within the content; only a drag may pull it past an end.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(clampX(x), clampY(y));
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, getMaxScrollX()));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(y, getMaxScrollY()));
    }

    @Override
    public ScrollState getScrollState() {
        return scrollState;
    }

    @Override
    public long getIdleTime() {
        // Measured from idleSince, which only setScrollState updates.
        return scrollState == ScrollState.IDLE ? SystemClock.uptimeMillis() - idleSince : 0;
    }

    @Override
    public Rect getViewportBounds() {
        // The same Rect is filled and returned on every call, so a caller that keeps it sees it
        // change on the next call.
        viewportBounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        return viewportBounds;
    }

    /**
     * Measures the content without a limit along the orientation; the view itself takes what its
     * parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a vertical view whose parent allows at most 800 in height, with children 1500
        // tall in total, gets contentHeight 1500 and a measured height of 800.
        int unlimited = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        boolean horizontal = getOrientation() == HORIZONTAL;
        super.onMeasure(horizontal ? unlimited : widthMeasureSpec, horizontal ? heightMeasureSpec : unlimited);
        setContentSize(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    /**
     * Scrolls to (x, y) over the duration; onFinish runs once there, onCancel if a touch or another
     * scroll stops it first.
     */
    public void scrollSmoothly(int x, int y, int duration, Runnable onFinish, Runnable onCancel) {
        cancelSmoothScroll();
        smoothFinish = onFinish;
        smoothCancel = onCancel;
        // The deltas lead to the clamped target, so a view pulled to -40 and sent to 0 moves by
        // +40.
        scroller.startScroll(getScrollX(), getScrollY(), clampX(x) - getScrollX(), clampY(y) - getScrollY(), duration);
        animateScroll(ScrollState.SMOOTH);
    }

    private void cancelSmoothScroll() {
        Runnable cancel = smoothCancel;
        smoothFinish = null;
        smoothCancel = null;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // The callback runs only after the fields are cleared and the scroller is stopped, so it
        // may start a new smooth scroll itself.
        if (cancel != null) {
            cancel.run();
        }
    }

    /**
     * Moves the content one animation frame on, until the scroller has finished.
     */
    private final Runnable animationFrame = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // Unclamped, so a spring back starts from past the end.
                LinearScrollView.super.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            } else if (scrollState == ScrollState.FLING || scrollState == ScrollState.SMOOTH) {
                Runnable finish = smoothFinish;
                smoothFinish = null;
                smoothCancel = null;
                setScrollState(ScrollState.IDLE);
                if (finish != null) {
                    finish.run();
                }
            }
        }
    };

    private void animateScroll(ScrollState state) {
        setScrollState(state);
        // Drops any frame already posted, so no two frame loops advance the scroller at once.
        removeCallbacks(animationFrame);
        postOnAnimation(animationFrame);
    }

    protected void setScrollState(ScrollState state) {
        // A repeated state is ignored, which leaves idleSince and the listeners untouched.
        if (scrollState == state) {
            return;
        }
        ScrollState old = scrollState;
        scrollState = state;
        idleSince = SystemClock.uptimeMillis();
        // The fast scroller only tells idle from moving, so DRAG and SMOOTH are both passed on as
        // fling.
        fastScroller.onScrollStateChanged(state == ScrollState.IDLE
                ? AbsListView.OnScrollListener.SCROLL_STATE_IDLE : AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, old, state);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example, vertical with children 300 tall and t = 650: the bottoms 300 and 600 are at or
        // above 650, while 900 is not, so first ends at 2. The loop stops at the last child, and
        // with no children first stays 0.
        int first = 0;
        // The first child not wholly scrolled out along the orientation.
        while (first < getChildCount() - 1 && (getOrientation() == HORIZONTAL
                ? getChildAt(first).getRight() <= l : getChildAt(first).getBottom() <= t)) {
            first++;
        }
        fastScroller.onScrollChanged(first);
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Fed before the view handles the event, so a fling is known when the up arrives.
        flingRecognizer.onTouch(this, event, false, new FlingGestureRecognizer.FlingListener() {
            @Override
            public void onFling(GestureRecognizer recognizer, View view, PointF point, PointF velocity) {
                flingVelocity.set(velocity);
            }
        });
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The fast scroller's thumb takes the gesture before any scrolling is considered.
        if (fastScroller.onInterceptTouchEvent(event)) {
            return true;
        }
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            // A touch on moving content stops it and takes the gesture.
            dragging = !scroller.isFinished();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfMoved(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that the fast scroller turns down still scrolls the content, unless the view is
        // disabled.
        return fastScroller.onTouchEvent(event) || (isEnabled() && handleScrollTouch(event));
    }

    private void startDragIfMoved(MotionEvent event) {
        // Only movement along the orientation counts, so a sideways move in a vertical view never
        // starts a drag.
        float delta = getOrientation() == HORIZONTAL ? event.getX() - lastX : event.getY() - lastY;
        if (Math.abs(delta) > DisplayUtils.getScaledTouchSlop(getContext())) {
            dragging = true;
            lastX = event.getX();
            lastY = event.getY();
            if (getParent() != null) {
                // Stops ancestors from intercepting the rest of this gesture once the drag has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private boolean handleScrollTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                flingVelocity.set(0, 0);
                // Read before cancelSmoothScroll aborts the scroller: a down on content still
                // moving turns straight into a drag, without waiting for the slop.
                dragging = !scroller.isFinished();
                cancelSmoothScroll();
                if (dragging) {
                    setScrollState(ScrollState.DRAG);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfMoved(event);
                }
                if (dragging) {
                    setScrollState(ScrollState.DRAG);
                    // The deltas are old minus new, so a finger moving up by 20 gives +20 and
                    // scrolls the content down.
                    dragBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onDragFinished(flingVelocity.x, flingVelocity.y);
                }
                return true;
            // Every action is taken, so the view stays the target of the whole gesture.
            default:
                return true;
        }
    }

    private void dragBy(float dx, float dy) {
        if (getOrientation() == HORIZONTAL) {
            int x = getScrollX() + Math.round(dx);
            // Past an end the content follows the finger at half speed, up to a third of the view.
            int slack = horizontalOverScrollMode == OverScrollMode.NEVER ? 0 : getWidth() / 3;
            if (x < 0 || x > getMaxScrollX()) {
                x = getScrollX() + Math.round(dx / 2);
            }
            super.scrollTo(Math.max(-slack, Math.min(x, getMaxScrollX() + slack)), getScrollY());
        } else {
            // Vertical drags are clamped to the content, so only the horizontal offset can end up
            // past an end.
            scrollTo(getScrollX(), Math.max(0, Math.min(getScrollY() + Math.round(dy), getMaxScrollY())));
        }
    }

    /**
     * At the end of a drag: flings on with the release velocity, springs back from past an end, or
     * comes to rest.
     */
    protected void onDragFinished(float velocityX, float velocityY) {
        boolean horizontal = getOrientation() == HORIZONTAL;
        float velocity = horizontal ? velocityX : velocityY;
        // Only the horizontal offset is checked, since a vertical drag never leaves its range.
        int x = clampX(getScrollX());
        if (x != getScrollX()) {
            scrollSmoothly(x, getScrollY(), DisplayUtils.getScrollTime(1), null, null);
        } else if (velocity != 0) {
            // The velocity is negated because the finger moves against the content, and the bounds
            // keep the fling within 0 and the maximum scroll.
            scroller.fling(getScrollX(), getScrollY(), horizontal ? -Math.round(velocity) : 0,
                    horizontal ? 0 : -Math.round(velocity), 0, getMaxScrollX(), 0, getMaxScrollY());
            animateScroll(ScrollState.FLING);
        } else {
            setScrollState(ScrollState.IDLE);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The seek track and thumb are drawn only when the content is wider than the view. That
        // also keeps contentWidth and getMaxScrollX() above zero for the divisions below.
        if (getMaxScrollX() > 0) {
            int bottom = getScrollY() + getHeight();
            int height = DisplayUtils.dip2px(getContext(), 2);
            if (horizontalSeekDrawable != null) {
                horizontalSeekDrawable.setBounds(getScrollX(), bottom - height, getScrollX() + getWidth(), bottom);
                horizontalSeekDrawable.draw(canvas);
            }
            if (horizontalThumbDrawable != null) {
                // Example: width 1000 and content 2500 give a thumb 400 wide and a maximum of
                // 1500. At scrollX 750, left is 750 + 600 × 750 / 1500 = 1050, in content
                // coordinates, so it sits 300 into the visible strip.
                int width = getWidth() * getWidth() / contentWidth;
                int left = getScrollX() + (getWidth() - width) * getScrollX() / getMaxScrollX();
                horizontalThumbDrawable.setBounds(left, bottom - height, left + width, bottom);
                horizontalThumbDrawable.draw(canvas);
            }
        }
        fastScroller.draw(canvas);
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    @Override
    public int getScrollOffset() {
        // The fast scroller's offset, range and extent are all taken along the vertical axis.
        return getScrollY();
    }

    @Override
    public int getScrollRange() {
        return contentHeight;
    }

    @Override
    public int getVisibleExtent() {
        return getHeight();
    }

    @Override
    public void forwardTouchEvent(MotionEvent event) {
        // Passes the fast scroller's events straight to the drag handling, without the enabled
        // check that onTouchEvent makes.
        handleScrollTouch(event);
    }
}
