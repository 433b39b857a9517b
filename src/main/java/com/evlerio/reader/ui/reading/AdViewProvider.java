package com.evlerio.reader.ui.reading;

public interface AdViewProvider<V> {
    /**
     * Supplies the ad, or a result without success when there is none.
     */
    AdResult<V> getAdView();
}
