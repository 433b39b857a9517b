/*
 * Callback that receives one int value through onValue.
 */
package com.evlerio.reader.domain.ad;

public interface IntValueCallback {
    void onValue(int value);
}
