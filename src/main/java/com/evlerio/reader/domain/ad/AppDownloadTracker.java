/*
 * Turns the download callbacks for one ad into stats reports under its ad key. The first active
 * callback reports a download start, each finished callback reports success, and pause, failure,
 * install and idle are ignored.
 */
package com.evlerio.reader.domain.ad;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.evlerio.reader.ad.AdEventReporter;

public class AppDownloadTracker implements TTAppDownloadListener {
    private final AdEventReporter statsReporter;
    private final String adKey;
    private boolean activeReported = false;

    public AppDownloadTracker(AdEventReporter statsReporter, String adKey) {
        this.statsReporter = statsReporter;
        this.adKey = adKey;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // The flag limits the start report to one per tracker, however many active callbacks
        // arrive. SplashAdLoader attaches a new tracker for each loaded ad.
        if (!activeReported) {
            activeReported = true;
            statsReporter.reportDownloadStart(adKey);
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        statsReporter.reportDownloadSuccess(adKey);
    }

    @Override
    public void onInstalled(String fileName, String appName) {

    }

    @Override
    public void onIdle() {

    }
}
