/*
 * Serves native ads to the reading-page banner. loadAd asks for two native ads per request and
 * queues those the AdImageModeFilter accepts. showAd hands a queued ad to the AdBannerCallback
 * together with an interaction listener and a download tracker, both reporting under the
 * requesting ad code id. Since up to two ads are queued per load, one load can serve two requestAd
 * calls: the first leaves one ad in the queue, and the second takes the last one and starts the
 * refill.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.ui.reading.AdBannerCallback;

import java.util.List;

class NativeAdLoader extends CachedAdLoader<TTNativeAd> {
    private final AdImageModeFilter filter;

    NativeAdLoader(@NonNull TTAdNative adLoader, @NonNull AdEventReporter statsReporter, AdImageModeFilter filter) {
        super(adLoader, statsReporter);
        this.filter = filter;
    }

    @Override
    void loadAd(@NonNull final AdBannerCallback bannerCallback, @NonNull final String adCodeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId).setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(2)
                .setNativeAdType(1)
                .build();
        statsReporter.reportRequest(adCodeId);
        adLoader.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int errorCode, String message) {
                // Errors only update the reading-bottom error counter; nothing is logged, and
                // requestAd keeps returning false until a later load succeeds.
                NativeAdLoader.this.statsReporter.reportReadingBottomAd(errorCode);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                if (list == null) {
                    return;
                }
                if (list.size() > 0) {
                    // Fetched is reported for any non-empty list, even when the filter rejects
                    // every ad.
                    statsReporter.reportFetched(adCodeId);

                    for (TTNativeAd ad : list) {
                        if (filter.isValidNativeAd(ad)) {
                            pendingAds.add(ad);
                        }
                    }
                }
            }
        });
    }

    @Override
    void showAd(@NonNull final AdBannerCallback bannerCallback, @NonNull final String adCodeId, @NonNull TTNativeAd ad) {
        // The callback displays the ad. Ordinary and creative clicks are both reported as clicks,
        // and impressions are reported as exposures.
        bannerCallback.showNativeAd(ad, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                NativeAdLoader.this.statsReporter.reportClick(adCodeId);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                NativeAdLoader.this.statsReporter.reportClick(adCodeId);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                NativeAdLoader.this.statsReporter.reportExpose(adCodeId);
            }
        }, new AppDownloadTracker(this.statsReporter, adCodeId));
    }
}
