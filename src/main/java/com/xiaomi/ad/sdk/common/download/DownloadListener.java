package com.xiaomi.ad.sdk.common.download;

/**
 * Follows an app download. The task is null for a download that the market app runs.
 */
public interface DownloadListener {
    void onDownloadStarted(DownloadTask downloadTask);

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadFailed(DownloadTask downloadTask);

    void onDownloadFinished(DownloadTask downloadTask, String downloadFilePath);

    void onDownloadProgressUpdated(DownloadTask downloadTask, int progress);
}
