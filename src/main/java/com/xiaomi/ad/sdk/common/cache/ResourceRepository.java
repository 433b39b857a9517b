package com.xiaomi.ad.sdk.common.cache;

import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.util.ExecutorUtils;
import com.xiaomi.ad.sdk.common.util.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ResourceRepository is used for caching resources.
 */
public class ResourceRepository {

    private static final String TAG = "ResourceRepository";

    ResourceCache mResourceCache;
    List<String> mDownloadingUrls;
    private Downloader mDownloader;
    private List<WeakReference<ResourceListener>> mListeners;

    private DownloaderListener mDownloaderListener = new DownloaderListener() {
        @Override
        public void onDownloadSuccess(String url) {
            ExecutorUtils.WORKING_EXECUTOR.execute(() -> {
                mDownloadingUrls.remove(url);
                if (mResourceCache.completeEdit(url, true)) {
                    notifySuccess(url);
                } else {
                    notifyFailed(url);
                }
            });
        }

        @Override
        public void onDownloadFailed(String url, int errorCode) {
            ExecutorUtils.WORKING_EXECUTOR.execute(() -> {
                mDownloadingUrls.remove(url);
                mResourceCache.completeEdit(url, false);
                notifyFailed(url);
            });
        }
    };

    /**
     * Constructs ResourceRepository with given parameters
     */
    public ResourceRepository(ResourceCache cache, Downloader downloader) {
        mResourceCache = cache;
        mDownloader = downloader;

        mDownloadingUrls = new ArrayList<>();
        mListeners = new ArrayList<>();
        mDownloader.setListener(mDownloaderListener);
    }

    /**
     * Gets resource according to the given url.
     * If the resource has already been cached, it will return immediately.
     * Or else it will try to download the resource, and call back when
     * download completed.
     *
     * @see #getResource(String, boolean)
     */
    public String getResource(String url) {
        return getResource(url, false);
    }

    /**
     * Gets resource according to the given url.
     * If the resource has already been cached, it will return immediately.
     * Or else it will try to download the resource, and call back when
     * download completed.
     *
     * @param url      The given url of the resource.
     * @param wifiOnly Specify the resource is only downloaded in WIFI network.
     * @return Path of the cached resource, null for not cached.
     */
    public String getResource(String url, boolean wifiOnly) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String resource = getCachedResource(url);
        if (resource == null) {
            getRemoteResource(url, wifiOnly);
        } else {
            MLog.d(TAG, "Resource is cached: " + url);
        }
        return resource;
    }

    /**
     * Gets resource in remote. Will trigger the resource downloading and will
     * receive the downloading status by the listener.
     */
    public void getRemoteResource(String url) {
        getRemoteResource(url, false);
    }

    /**
     * Gets resource in remote. Will trigger the resource downloading and will
     * receive the downloading status by the listener.
     */
    public void getRemoteResource(String url, boolean wifiOnly) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mDownloadingUrls.contains(url)) {
            return;
        }
        mDownloadingUrls.add(url);
        MLog.d(TAG, "Start to download resource: " + url);
        mDownloader.download(url, mResourceCache.getEditFileName(url), wifiOnly);
    }

    /**
     * Gets resource in local.
     */
    public String getCachedResource(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return mResourceCache.getReadFileName(url);
    }

    public void removeResourceListener(ResourceListener listener) {
        synchronized (this) {
            WeakReference<ResourceListener> findListener = null;
            for (WeakReference<ResourceListener> l : mListeners) {
                if (l.get() == listener) {
                    findListener = l;
                }
            }
            if (findListener != null) {
                mListeners.remove(findListener);
            }
        }
    }

    public synchronized void addResourceListener(ResourceListener listener) {
        mListeners.add(new WeakReference<>(listener));
    }

    public void notifySuccess(String url) {
        synchronized (this) {
            MLog.d(TAG, "Download resource successful: " + url);
            for (WeakReference<ResourceListener> listener : mListeners) {
                ResourceListener l = listener.get();
                if (l != null) {
                    l.onResourceDownloadSuccess(url);
                }
            }
        }
    }

    public void notifyFailed(String url) {
        synchronized (this) {
            MLog.e(TAG, "Download resource failed: " + url);
            for (WeakReference<ResourceListener> listener : mListeners) {
                ResourceListener l = listener.get();
                if (l != null) {
                    l.onResourceDownloadFailed(url);
                }
            }
        }
    }

    public interface ResourceListener {
        void onResourceDownloadSuccess(String url);

        void onResourceDownloadFailed(String url);
    }
}
