package com.evlerio.core.app;

/**
 * Keeps the one instance of a singleton, set by its init and read by its getInstance.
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
