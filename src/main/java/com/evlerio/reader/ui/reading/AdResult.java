/*
 * Outcome of one ad request; the value-only constructor counts a non-null value as success.
 */
package com.evlerio.reader.ui.reading;

public final class AdResult<V> {
    final boolean success;
    final V value;

    AdResult(boolean success, V value) {
        this.success = success;
        this.value = value;
    }

    AdResult(V value) {
        this(value != null, value);
    }

    AdResult(boolean success) {
        this(success, null);
    }
}
