package com.evlerio.core.sys;

/**
 * A value that may not be there yet: hasValue is false until setValue, and null is a value.
 */
public class Observable<T> {
    private boolean hasValue;
    private T value;

    public boolean hasValue() {
        return hasValue;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        hasValue = true;
    }
}
