package com.evlerio.reader.ui;

/**
 * Told when what it belongs to is shown and hidden.
 */
public interface VisibilityListener {
    void onShow();

    void onHide();
}
