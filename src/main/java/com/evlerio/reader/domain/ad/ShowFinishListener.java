/*
 * Callback with one no-argument method, doFinishShow, that returns nothing.
 */
package com.evlerio.reader.domain.ad;

public interface ShowFinishListener {
    void doFinishShow();
}
