/*
 * Keeps providers in a map by key and walks an ordering of keys to pick an ad. loadWithOrder may
 * replace that ordering first, and the new order stays in place for later getAdView calls.
 */
package com.evlerio.reader.ui.reading;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class AdProviderChain<V> implements AdSource<V> {
    private final Map<String, AdProvider<V>> providers = new HashMap<>();
    private String[] keys = AdKeys.DEFAULT_KEYS;

    @SafeVarargs
    public final void registerProviders(@NonNull AdProvider<V>... providers) {

        for (AdProvider<V> provider : providers) {
            // A second provider with the same key replaces the first.
            this.providers.put(provider.key, provider);
        }
    }

    public AdResult<V> loadWithOrder(String[] adNetworkKeys) {
        // A null or empty array keeps the last order used, not just the default.
        if (adNetworkKeys != null && adNetworkKeys.length > 0) {
            this.keys = adNetworkKeys;
        }
        return getAdView();
    }

    // Asks the providers in key order and returns the first successful result.
    @NonNull
    @Override
    public AdResult<V> getAdView() {

        for (String key : keys) {
            // Empty or unregistered keys are skipped, and a null or failed result moves on to the
            // next key. With order {"yimi", "toutiao"} and a yimi result built from a null view,
            // the toutiao provider is asked next.
            if (!TextUtils.isEmpty(key)) {
                AdProvider<V> provider = providers.get(key);
                if (provider != null) {
                    AdResult<V> result = provider.getAdView();
                    if (result != null && result.success) {
                        return result;
                    }
                }
            }
        }
        // Reached only when no provider succeeded; the result carries a null value.
        return new AdResult<>(false);
    }
}
