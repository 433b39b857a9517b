package com.evlerio.reader.ui.reading;

/**
 * An ad source of a provider chain: asked for an ad, it gives the result of its attempt.
 */
public interface AdSource<V> {
    AdResult<V> getAdView();
}
