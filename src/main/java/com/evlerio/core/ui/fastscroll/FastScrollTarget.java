/*
 * Exposes the scrollable view, its scroll offset, range and visible extent, and a way to forward
 * touch events to it.
 */
package com.evlerio.core.ui.fastscroll;

import android.view.MotionEvent;
import android.view.View;

public interface FastScrollTarget {
    public View getFastScrollableView();

    public int getScrollOffset();

    public int getScrollRange();

    public int getVisibleExtent();

    public void forwardTouchEvent(MotionEvent event);
}
