package com.evlerio.core.ui;

import android.graphics.Rect;

/**
 * A view whose content is larger than its viewport and moves under it.
 */
public interface Scrollable {

    enum OverScrollMode {
        ALWAYS, NEVER
    }

    enum ScrollState {
        IDLE, DRAG, FLING, SMOOTH
    }

    interface OnScrollListener {
        /**
         * changed is true when the viewport moved.
         */
        void onScroll(Scrollable scrollable, boolean changed);

        void onScrollStateChanged(Scrollable scrollable, ScrollState from, ScrollState to);
    }

    ScrollState getScrollState();

    /**
     * The visible part of the content, in content coordinates.
     */
    Rect getViewportBounds();

    /**
     * How long the content has stood still, in milliseconds; 0 while it moves.
     */
    long getIdleTime();
}
