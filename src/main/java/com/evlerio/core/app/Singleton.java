package com.evlerio.core.app;

/**
 * Marks a class whose one process-wide instance is kept in a SingletonHolder.
 */
public interface Singleton {
}
