package com.evlerio.reader.ui.surfing;

import com.evlerio.core.app.Feature;

/**
 * The immersive surfing page over the store.
 */
public interface SurfingFeature extends Feature {

    void open();

    /**
     * Applies the store's tab state to the page; first tells whether the store was just shown.
     */
    void applyTabState(boolean first, String tab);

    void updateTabState();
}
