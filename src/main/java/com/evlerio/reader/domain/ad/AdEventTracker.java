package com.evlerio.reader.domain.ad;

import android.text.TextUtils;

import com.evlerio.reader.common.webservices.WebSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own ads: hands them out from the pool and reports their shows, taps and closes to the
 * ad server's monitor addresses.
 */
public class AdEventTracker {
    private static final AdEventTracker instance = new AdEventTracker();
    private final AdPool pool = new AdPool();

    public static AdEventTracker get() {
        return instance;
    }

    /**
     * Takes up a book's ad record: the number of ad pages it has shown.
     */
    public void restore(String adRecord) {
        AdPool.secondaryQuota.used = TextUtils.isDigitsOnly(adRecord) ? Integer.parseInt(adRecord) : 0;
    }

    public void release() {
        pool.clear();
        AdPool.secondaryQuota.used = 0;
    }

    /**
     * The next ad of the slot, or null when the slot has none at hand or the quota has reached
     * maxCount ads.
     */
    public AdItem fetchAd(String slotId, int maxCount, AdPool.Quota quota) {
        return pool.take(slotId, maxCount, quota);
    }

    public void recordExposure(AdItem ad) {
        report(ad.viewMonitorUrls, null);
    }

    public void trackClick(AdItem ad) {
        report(ad.clickMonitorUrls, null);
    }

    /**
     * Asks the ad server about closing the ad: the callback gets the code of its answer, or -1
     * when it could not be reached.
     */
    public void requestClose(AdItem ad, IntValueCallback callback) {
        report(ad.closeMonitorUrls, callback);
    }

    private void report(final List<String> urls, final IntValueCallback callback) {
        new WebSession() {
            private int code;

            @Override
            protected void onSessionTry() throws Exception {
                for (String url : new ArrayList<>(urls)) {
                    code = new AdService(this).report(url);
                }
            }

            @Override
            protected void onSessionSucceeded() {
                if (callback != null) {
                    callback.onValue(code);
                }
            }

            @Override
            protected void onSessionFailed() {
                if (callback != null) {
                    callback.onValue(-1);
                }
            }
        }.open();
    }
}
