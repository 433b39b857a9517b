package com.evlerio.freereader.callback;

/**
 * What goes on after the user answered: run when the action went ahead, cancel when it did not.
 */
public interface ActionCallback {
    void run();

    void cancel();
}
