package com.evlerio.reader;

import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.Feature;
import com.evlerio.reader.ui.HalfPageHost;

/**
 * What the main activity offers the screens that run in it.
 */
public interface ReaderFeature extends Feature, HalfPageHost {

    void prompt(String message);

    void showPopup(AppDialog popup);

    /**
     * Shows the page over the current ones; onShown runs once it is in place.
     */
    void pushPageSmoothly(AppDialog page, Runnable onShown);

    /**
     * Opens a link of the app, such as dkmiyue://bookshelf/open?book_id=..., in the app.
     */
    void navigateSmoothly(String url);

    /**
     * Shows the popup; onShown, when given, runs once it is in place.
     */
    default void showPopupSmoothly(AppDialog popup, Runnable onShown) {
        showPopup(popup);
        if (onShown != null) {
            onShown.run();
        }
    }
}
