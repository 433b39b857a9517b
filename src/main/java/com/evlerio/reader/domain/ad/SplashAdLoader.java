/*
 * Loads a splash ad through the given TTAdNative and reports its lifecycle to AdEventReporter.
 * Subclasses supply the AdSlot for a code id. loadSplash reports the request, starts the load with
 * the timeout and passes load outcomes to the optional listener. Once an ad arrives, it attaches a
 * download tracker and an interaction listener that runs onFinish when the splash is clicked,
 * skipped or times out.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evlerio.reader.ad.AdEventReporter;

public abstract class SplashAdLoader {
    private final TTAdNative adNative;
    private final AdEventReporter statsReporter;

    public SplashAdLoader(TTAdNative adNative, AdEventReporter statsReporter) {
        this.adNative = adNative;
        this.statsReporter = statsReporter;
    }

    public void loadSplash(final String codeId, int timeOutMs, final String label, final TTAdNative.SplashAdListener listener, @NonNull final Runnable onFinish) {
        final AdSlot adSlot = createAdSlot(codeId);

        // Request and expose reports use label + codeId, e.g. "splash" and "123" give "splash123";
        // fetch and click reports use codeId alone.
        statsReporter.reportRequest(label + codeId);

        final long startTime = System.currentTimeMillis();

        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error the listener is called first and the code is reported after; on timeout
                // the order is reversed.
                if (listener != null) {
                    listener.onError(code, message);
                }
                statsReporter.reportSplashAdError(code);
            }

            @Override
            public void onTimeout() {
                statsReporter.reportSplashTimeout();
                if (listener != null) {
                    listener.onTimeout();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // The listener gets even a null ad, but reports and listeners are attached only to
                // a real one.
                if (listener != null) {
                    listener.onSplashAdLoad(ttSplashAd);
                }
                if (ttSplashAd == null) {
                    return;
                }

                statsReporter.reportFetched(codeId);
                // Elapsed milliseconds from the loadSplash call to this callback.
                statsReporter.reportSplashTime(System.currentTimeMillis() - startTime);

                ttSplashAd.setDownloadListener(new AppDownloadTracker(statsReporter, codeId));
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        onFinish.run();
                        statsReporter.reportClick(codeId);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        statsReporter.reportExpose(label + codeId);
                    }

                    @Override
                    public void onAdSkip() {
                        onFinish.run();
                    }

                    @Override
                    public void onAdTimeOver() {
                        onFinish.run();
                    }
                });
            }
        }, timeOutMs);
    }

    @NonNull
    abstract AdSlot createAdSlot(String codeId);
}
