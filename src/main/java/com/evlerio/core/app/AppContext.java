package com.evlerio.core.app;

/**
 * What a screen runs on: the host that answers for the app's features.
 */
public interface AppContext {

    /**
     * Returns the host's implementation of the feature, or null when the host has none.
     */
    <T> T queryFeature(Class<T> featureClass);
}
