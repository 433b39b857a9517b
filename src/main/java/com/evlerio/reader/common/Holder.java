/*
 * Mutable single-value box where null means empty: hasValue is false for a fresh holder and after
 * clear or setValue(null).
 */
package com.evlerio.reader.common;

public class Holder<T> {
    private T value;

    public Holder() {
        this(null);
    }

    public Holder(T value) {
        this.value = value;
    }

    public boolean hasValue() {
        return this.value != null;
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void clear() {
        this.value = null;
    }
}
