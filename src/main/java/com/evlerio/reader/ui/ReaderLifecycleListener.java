package com.evlerio.reader.ui;

/**
 * Told when the reading screen comes to the front and when it leaves it.
 */
public interface ReaderLifecycleListener {
    void onStart();

    void onStop();
}
