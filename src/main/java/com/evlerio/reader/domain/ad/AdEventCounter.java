/*
 * Counts six kinds of ad event between reports. An increment method bumps a counter, and the
 * matching take method returns the total since the previous take and resets it to zero, so each
 * event is reported once.
 */
package com.evlerio.reader.domain.ad;

public class AdEventCounter {
    private int showCount = 0;
    private int clickCount = 0;
    private int fillCount = 0;
    private int downloadCount = 0;
    private int uninstalledAppCount = 0;
    private int nonAppAdCount = 0;

    public void incrementUninstalledApp() {
        this.uninstalledAppCount++;
    }

    public void incrementNonAppAd() {
        this.nonAppAdCount++;
    }

    public void incrementShow() {
        this.showCount++;
    }

    public void incrementClick() {
        this.clickCount++;
    }

    public void incrementFill() {
        this.fillCount++;
    }

    public void incrementDownload() {
        this.downloadCount++;
    }

    /**
     * Example: after three incrementShow calls this returns 3, and a second call right after
     * returns 0.
     */
    public int takeShowCount() {
        int ret = showCount;
        showCount = 0;
        return ret;
    }

    public int takeClickCount() {
        int ret = clickCount;
        clickCount = 0;
        return ret;
    }

    public int takeDownloadCount() {
        int ret = downloadCount;
        downloadCount = 0;
        return ret;
    }

    public int takeUninstalledAppCount() {
        int ret = uninstalledAppCount;
        uninstalledAppCount = 0;
        return ret;
    }

    public int takeNonAppAdCount() {
        int ret = nonAppAdCount;
        nonAppAdCount = 0;
        return ret;
    }

    /**
     * Fill has its own counter, so taking it leaves the show and click totals untouched.
     */
    public int takeFillCount() {
        int ret = fillCount;
        fillCount = 0;
        return ret;
    }
}
