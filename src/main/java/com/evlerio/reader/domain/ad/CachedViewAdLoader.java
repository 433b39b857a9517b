/*
 * Produces ready-made ad Views rather than handing ads to a banner callback. obtainView takes the
 * head of the queue through takeAd, which starts a refill whenever the queue is or becomes empty,
 * and then asks the subclass to build a view for that ad. While nothing is cached the result is
 * null, so callers must cope with a missing view until a later load fills the queue. Subclasses
 * use updateReadingFeature to take an ad off the reading page.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.ui.reading.ReadingBrightnessFeature;

import java.util.LinkedList;
import java.util.Queue;

abstract class CachedViewAdLoader<T> {
    final Queue<T> pendingAds = new LinkedList<T>();
    final TTAdNative adLoader;
    final AdEventReporter statsReporter;

    public CachedViewAdLoader(@NonNull TTAdNative adLoader, @NonNull AdEventReporter statsReporter) {
        this.adLoader = adLoader;
        this.statsReporter = statsReporter;
    }

    abstract void loadAd(String adCodeId);

    abstract View createView(Context context, T ad, String adCodeId);

    /**
     * A null result means there is no ad: either the queue was empty or it held a null entry, and
     * both cases start a fresh load.
     */
    private T takeAd(String adCodeId) {
        if (pendingAds.isEmpty()) {
            loadAd(adCodeId);
            return null;
        }

        T ad = pendingAds.poll();
        if (ad == null) {
            loadAd(adCodeId);
            return null;
        }

        if (pendingAds.isEmpty()) {
            loadAd(adCodeId);
        }
        return ad;
    }

    public View obtainView(Context context, String adCodeId) {
        T cached = takeAd(adCodeId);
        if (cached == null) {
            return null;
        }
        return createView(context, cached, adCodeId);
    }

    /**
     * Redraws the current reading page and hides the inserted ad. It does nothing when the context
     * has no ReadingBrightnessFeature.
     */
    final void updateReadingFeature(Context context) {
        ReadingBrightnessFeature feature = ManagedContext.from(context).queryFeature(ReadingBrightnessFeature.class);
        if (feature != null) {
            feature.refreshPage(feature.getCurrentPage());
            feature.setInsertAdVisible(false);
        }
    }
}
