package com.evlerio.core.app;

/**
 * Holds the one instance of a class for the process: set when it is made, null before.
 */
public class SingletonHolder<T> {
    private volatile T instance;

    public void set(T instance) {
        this.instance = instance;
    }

    public T get() {
        return instance;
    }
}
