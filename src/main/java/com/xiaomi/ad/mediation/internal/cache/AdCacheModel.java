package com.xiaomi.ad.mediation.internal.cache;

import androidx.annotation.NonNull;

import com.xiaomi.ad.mediation.internal.BaseAd;

import java.util.HashMap;
import java.util.Map;

public class AdCacheModel {

    private Map<String, AdCacheItem> mCacheMap = new HashMap<>();

    /**
     * get the ad cache item by cache key, creating it if absent
     *
     * @param cacheKey key of the cache item
     * @param <T>      type of the cached ad
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public <T extends BaseAd> AdCacheItem<T> getCacheItem(@NonNull String cacheKey) {
        // The first request for a key creates and stores the item, so later calls with that key
        // return the same instance. T is unchecked: use one ad type per key.
        AdCacheItem cacheItem = mCacheMap.get(cacheKey);
        if (null == cacheItem) {
            cacheItem = new AdCacheItem(cacheKey);
            mCacheMap.put(cacheKey, cacheItem);
        }
        return cacheItem;
    }
}
