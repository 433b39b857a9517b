/*
 * Process-wide registry that keeps one DownloadTask per ad info and starts or reuses it. download
 * looks up or creates the ad's task and attaches the caller's listener wrapped in
 * DownloadListenerWrapper. It starts the task only when the task is not already downloading.
 * clearDownloadTask deletes the task's file and forgets the task on a pool thread. The map is
 * keyed by ad info objects, so lookups depend on their equals and hashCode.
 */
package com.xiaomi.ad.sdk.common.download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.io.FileUtils;
import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;
import com.xiaomi.ad.sdk.common.util.ExecutorUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager<T extends BaseAdInfo> {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile DownloadManager mInstance;
    private Map<T, DownloadTask> mTaskMap;

    private DownloadManager() {
        // Synchronized: clearDownloadTask changes the map on a pool thread.
        mTaskMap = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Raw type: every type argument shares this one instance.
     */
    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    //noinspection unchecked
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * download file
     *
     * @return the download task recorded for the ad info
     */
    public DownloadTask download(Context context, @NonNull T adInfo, DownloadListener listener) {
        DownloadListener downloadListener = null;
        if (listener != null) {
            downloadListener = new DownloadListenerWrapper(listener);
        }
        // Example: a second call for the same ad while its download runs reuses the task, swaps in
        // the new listener and does not start it again.
        DownloadTask downloadTask = mTaskMap.get(adInfo);
        if (downloadTask == null) {
            downloadTask = new DownloadTask(context);
            mTaskMap.put(adInfo, downloadTask);
        }
        // A later caller of a recorded task gets its callbacks too, in place of the earlier one.
        if (downloadListener != null) {
            downloadTask.addDownloadListener(downloadListener);
        }
        // A task that is not downloading is started again, including a finished one; DownloadTask
        // then finds the existing file and reports it finished without enqueuing.
        if (!downloadTask.mIsDownloading) {
            downloadTask.download(adInfo.getDownloadUrl(), adInfo.getPackageName());
        }
        return downloadTask;
    }

    /**
     * delete downloaded file, remove recorded task
     */
    public void clearDownloadTask(T adInfo) {
        if (adInfo == null) {
            return;
        }
        // Runs off the caller's thread; the task is looked up when the runnable executes, not when
        // clearDownloadTask is called.
        ExecutorUtils.THREAD_POOL_EXECUTOR.execute(() -> {
            DownloadTask downloadTask = mTaskMap.get(adInfo);
            if (downloadTask != null) {
                FileUtils.deleteFile(downloadTask.mDownloadFilePath);
                mTaskMap.remove(adInfo);
            }
        });
    }

    /**
     * get recorded download task by ad info
     */
    @Nullable
    public DownloadTask getDownloadTask(T adInfo) {
        return mTaskMap.get(adInfo);
    }

    /**
     * Forwards each callback unchanged to the caller's listener.
     */
    private class DownloadListenerWrapper implements DownloadListener {
        private DownloadListener mDelegateListener;

        public DownloadListenerWrapper(@NonNull DownloadListener delegateListener) {
            mDelegateListener = delegateListener;
        }

        @Override
        public void onDownloadStarted(DownloadTask downloadTask) {
            mDelegateListener.onDownloadStarted(downloadTask);
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {
           mDelegateListener.onDownloadPaused(downloadTask);
        }

        @Override
        public void onDownloadFailed(DownloadTask downloadTask) {
            mDelegateListener.onDownloadFailed(downloadTask);
        }

        @Override
        public void onDownloadFinished(DownloadTask downloadTask, String downloadFilePath) {
            mDelegateListener.onDownloadFinished(downloadTask, downloadFilePath);
        }

        @Override
        public void onDownloadProgressUpdated(DownloadTask downloadTask, int progress) {
            mDelegateListener.onDownloadProgressUpdated(downloadTask, progress);
        }
    }
}
