package com.evlerio.core.app;

/**
 * Marks a process-wide part of the app that its start sets up once.
 */
public interface AppFeature {
}
