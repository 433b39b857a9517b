package com.evlerio.reader.ui;

import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.Feature;

/**
 * What shows the app's pages.
 */
public interface PageHost extends Feature {

    /**
     * Shows the page over the current ones; onShown runs once it is in place.
     */
    void pushPageSmoothly(AppDialog page, Runnable onShown);
}
