package com.xiaomi.ad.sdk.common.cache;

/**
 * Fetches a URL into a file and tells its listener how that went.
 */
public abstract class Downloader {
    private DownloaderListener mListener;

    public void setListener(DownloaderListener listener) {
        mListener = listener;
    }

    public abstract void download(String url, String dstFile, boolean wifiOnly);

    protected void notifySuccess(String url) {
        if (mListener != null) {
            mListener.onDownloadSuccess(url);
        }
    }

    protected void notifyFailed(String url, int errorCode) {
        if (mListener != null) {
            mListener.onDownloadFailed(url, errorCode);
        }
    }
}
