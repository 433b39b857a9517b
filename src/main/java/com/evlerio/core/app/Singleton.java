package com.evlerio.core.app;

/**
 * Marks a class that has one instance per process, kept in a SingletonHolder.
 */
public interface Singleton {
}
