/*
 * Commands to start, pause or cancel a download.
 */
package com.xiaomi.ad.sdk.common.download;

public interface DownloadController {
    void cancelDownload();

    void startDownload();

    void pauseDownload();
}
