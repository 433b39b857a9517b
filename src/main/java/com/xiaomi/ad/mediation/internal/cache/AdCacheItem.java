package com.xiaomi.ad.mediation.internal.cache;

import com.xiaomi.ad.mediation.internal.BaseAd;

/**
 * The cache bucket of one key, for loaded ads of type T.
 */
public class AdCacheItem<T extends BaseAd> {
    public final String cacheKey;

    public AdCacheItem(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
