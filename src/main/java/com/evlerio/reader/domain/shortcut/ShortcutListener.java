/*
 * Receives the outcome of a single shortcut pin request.
 */
package com.evlerio.reader.domain.shortcut;

public interface ShortcutListener {
    void onSuccess();

    void onFailure();
}
