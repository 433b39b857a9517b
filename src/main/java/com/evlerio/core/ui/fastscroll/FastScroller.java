/*
 * Callbacks a fast scroller receives from its host view: touch events, scroll changes and drawing,
 * plus refresh and flash requests.
 */
package com.evlerio.core.ui.fastscroll;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface FastScroller {
    void refresh();

    boolean onInterceptTouchEvent(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);

    void onScrollChanged(int firstVisibleItem);

    void onScrollStateChanged(int newState);

    void draw(Canvas canvas);

    boolean flash();
}
