/*
 * Callbacks for one URL download's success, or its failure with a code.
 */
package com.xiaomi.ad.sdk.common.cache;

public interface DownloaderListener {
    void onDownloadSuccess(String url);

    void onDownloadFailed(String url, int errorCode);
}
