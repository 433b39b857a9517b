/*
 * Base for ad sources, each carrying the key that AdProviderChain looks it up by.
 */
package com.evlerio.reader.ui.reading;

public abstract class AdProvider<V> implements AdSource<V> {
    public final String key;

    public AdProvider(String key) {
        this.key = key;
    }
}
