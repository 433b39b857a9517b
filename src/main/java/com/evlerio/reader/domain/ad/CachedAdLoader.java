/*
 * Keeps a first-in, first-out queue of prefetched ads of type T so a banner request can be served
 * at once. Subclasses supply loadAd, which fetches ads into the queue, and showAd, which hands one
 * ad to the banner callback. requestAd ties the two together.
 */
package com.evlerio.reader.domain.ad;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.ui.reading.AdBannerCallback;

import java.util.LinkedList;
import java.util.Queue;

abstract class CachedAdLoader<T> {
    final Queue<T> pendingAds;
    final TTAdNative adLoader;
    final AdEventReporter statsReporter;

    CachedAdLoader(@NonNull TTAdNative adLoader, @NonNull AdEventReporter statsReporter) {
        this.pendingAds = new LinkedList<>();
        this.adLoader = adLoader;
        this.statsReporter = statsReporter;
    }

    abstract void loadAd(@NonNull AdBannerCallback bannerCallback, @NonNull String adCodeId);

    abstract void showAd(@NonNull AdBannerCallback bannerCallback, @NonNull String adCodeId, @NonNull T ad);

    /**
     * Returns true only when a cached ad was shown. On an empty queue it starts a load and returns
     * false, so whatever that load queues is served on a later call. Taking the last cached ad
     * also starts a load before showing, which refills ahead of the next request.
     */
    public final boolean requestAd(@NonNull AdBannerCallback bannerCallback, @NonNull String adCodeId) {
        if (pendingAds.isEmpty()) {
            loadAd(bannerCallback, adCodeId);
            return false;
        }

        T cached = pendingAds.poll();
        if (pendingAds.isEmpty()) {
            loadAd(bannerCallback, adCodeId);
        }
        showAd(bannerCallback, adCodeId, cached);
        return true;
    }
}
