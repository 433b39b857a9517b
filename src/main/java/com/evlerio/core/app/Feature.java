package com.evlerio.core.app;

/**
 * Marks an interface that a host offers through AppContext.queryFeature.
 */
public interface Feature {
}
