/*
 * Serves banner express ads for the bottom of the reading page. loadAd requests one ad at the size
 * the AdBannerCallback reports and queues all returned ads. showAd attaches listeners and renders
 * the ad, then passes the rendered view to the callback. Clicks and impressions are reported under
 * the requesting ad code id, and choosing a dislike reason dismisses the banner through the
 * callback.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.ui.reading.AdBannerCallback;

import java.util.List;

class ReadingBottomExpressAdLoader extends CachedAdLoader<TTNativeExpressAd> {
    ReadingBottomExpressAdLoader(@NonNull TTAdNative adLoader, @NonNull AdEventReporter statsReporter) {
        super(adLoader, statsReporter);
    }

    @Override
    void loadAd(@NonNull final AdBannerCallback bannerCallback, @NonNull final String adCodeId) {
        // The express size is read from the callback when the ad is loaded, so a queued ad keeps
        // the size requested then even if the banner size changes before it is shown.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(bannerCallback.getExpressViewWidth(), bannerCallback.getExpressViewHeight())
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        statsReporter.reportRequest(adCodeId);
        adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                // Errors leave the queue unchanged and are counted and logged under the
                // reading-bottom label.
                statsReporter.reportReadingBottomAd(errorCode);
                com.evlerio.core.diagnostic.DiagnosticLogger.getInstance().log(LogLevel.INFO, "tt_ad", "fetchReadingBottomExpressAd onError i: " + errorCode + " s: " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null) {
                    return;
                }
                if (list.size() > 0) {
                    statsReporter.reportFetched(adCodeId);
                    // All returned ads are queued without filtering.
                    pendingAds.addAll(list);
                }
            }
        });
    }

    @Override
    void showAd(@NonNull final AdBannerCallback bannerCallback, @NonNull final String adCodeId, @NonNull TTNativeExpressAd ad) {
        // The banner receives a view only through onRenderSuccess; when rendering fails, nothing
        // is shown and the callback is not told.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                ReadingBottomExpressAdLoader.this.statsReporter.reportClick(adCodeId);
            }

            @Override
            public void onAdShow(View view, int type) {
                ReadingBottomExpressAdLoader.this.statsReporter.reportExpose(adCodeId);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {}

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                bannerCallback.showExpressView(view);
            }
        });
        // Only choosing a dislike reason dismisses the banner; cancelling or refusing leaves it
        // shown.
        ad.setDislikeCallback(DkApp.get().getTopActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                bannerCallback.dismiss();
            }

            @Override
            public void onCancel() {}

            @Override
            public void onRefuse() {}
        });
        // Rendering starts after both listeners are attached, so the render result reaches the
        // callback.
        ad.render();
    }
}
