/*
 * Forwards every FastScroller call to whichever of two fixed scrollers is active, the thumb
 * scroller or the no-op one. setThumbEnabled makes the choice, and the no-op scroller is active at
 * the start.
 */
package com.evlerio.core.ui.fastscroll;

import android.graphics.Canvas;
import android.view.MotionEvent;

public final class SwitchableFastScroller implements FastScroller {
    private final FastScroller thumbScroller;
    private final FastScroller noOpScroller;
    private FastScroller activeScroller;

    public SwitchableFastScroller(FastScrollTarget target) {
        // Built immediately, so ThumbFastScroller's constructor turns off the view's own vertical
        // scrollbar even while the thumb stays disabled.
        thumbScroller = new ThumbFastScroller(target);
        noOpScroller = new NoOpFastScroller();
        activeScroller = noOpScroller;
    }

    /**
     * Only the delegate changes. The thumb scroller keeps its fade and drag state, which carries
     * over when it is enabled again.
     */
    public void setThumbEnabled(boolean enabled) {
        if (enabled)
            activeScroller = thumbScroller;
        else
            activeScroller = noOpScroller;
    }

    @Override
    public void refresh() {
        activeScroller.refresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return activeScroller.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return activeScroller.onTouchEvent(event);
    }

    @Override
    public void onScrollChanged(int newValue) {
        activeScroller.onScrollChanged(newValue);
    }

    @Override
    public void onScrollStateChanged(int newState) {
        activeScroller.onScrollStateChanged(newState);
    }

    @Override
    public boolean flash() {
        return activeScroller.flash();
    }

    @Override
    public void draw(Canvas canvas) {
        activeScroller.draw(canvas);
    }
}
