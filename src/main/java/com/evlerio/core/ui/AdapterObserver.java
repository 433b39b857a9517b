/*
 * Callbacks an adapter fires when item ranges are inserted, removed, changed, moved or wholly
 * replaced.
 */
package com.evlerio.core.ui;

public interface AdapterObserver {
    void onRangeChanged(int start, int count, int newCount);

    void onDataChanged(int count);

    void onRangeInserted(int start, int count);

    void onRangeRemoved(int start, int count);

    void onRangeMoved(int from, int to);
}
