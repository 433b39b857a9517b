/*
 * Contract for a bottom ad view: show or hide it, and recolor it.
 */
package com.evlerio.reader.ui.reading;

public interface BottomAdView {

    void setAdVisible(boolean visible);

    void applyTheme(int textColor);

}
