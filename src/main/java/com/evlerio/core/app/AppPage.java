package com.evlerio.core.app;

/**
 * A screen that is opened over the others and may be cancelled.
 */
public interface AppPage {

    /**
     * Hears what becomes of an opened page.
     */
    interface Listener {
        void onCancel(AppPage page);
    }
}
