package com.evlerio.reader.ui.reading;

/**
 * How the reading screen moves between pages: turning them, or scrolling them vertically.
 */
public enum PageAnimationMode {
    PAGE,
    VSCROLL
}
