/*
 * Implements every FastScroller callback as nothing. The touch hooks and flash return false so
 * events carry on to the view, and draw paints nothing.
 */
package com.evlerio.core.ui.fastscroll;

import android.graphics.Canvas;
import android.view.MotionEvent;

final class NoOpFastScroller implements FastScroller {
    @Override
    public void refresh() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onScrollChanged(int firstVisibleItem) {
    }

    @Override
    public void onScrollStateChanged(int newState) {
    }

    @Override
    public boolean flash() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
