/*
 * Runs one download through the Android system DownloadManager and saves an APK named by the MD5
 * of its URL under the app's external "ad_apk_resource" directory. download either reports a file
 * that is already there as finished, or enqueues a request, marks the task downloading and
 * registers a DownloadObserver on the downloads content URI. On each change the observer queries
 * this download's row and turns its status into started, progress, paused, failed or finished
 * callbacks. It unregisters once the download succeeds or fails. DownloadManager reads the public
 * fields to decide whether to start again and which file to delete.
 */
package com.xiaomi.ad.sdk.common.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.io.FileUtils;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.AppEnv;
import com.xiaomi.ad.sdk.common.util.HashUtils;
import com.xiaomi.ad.sdk.common.util.MLog;

public class DownloadTask implements DownloadController {
    private static final String TAG = "DownloadTask";

    /**
     * Equal to the system status constant, so it can be used directly as a case label in the
     * observer's switch.
     */
    public static final int DOWNLOAD_STATUS_SUCCESSFUL = DownloadManager.STATUS_SUCCESSFUL;

    private Context mContext;
    private DownloadManager mDownloadManager;
    private DownloadListener mDownloadListener;
    /**
     * Id returned by enqueue; 0 means no system download is being followed, which cancelDownload
     * relies on.
     */
    private long mDownloadId;
    private DownloadObserver mDownloadObserver;

    public boolean mIsDownloading;
    /**
     * Last status read from the system, or SUCCESSFUL when an existing file was found; starts as
     * PENDING.
     */
    public int mDownloadStatus;
    public String mDownloadFilePath;

    /**
     * Bound to the main looper, so observer callbacks, and the listener notifications they
     * trigger, run on the main thread.
     */
    private Handler mHandler;

    public DownloadTask(Context context) {
        mDownloadStatus = DownloadManager.STATUS_PENDING;
        mContext = context.getApplicationContext();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mIsDownloading = false;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void cancelDownload() {
        // Acts only on an enqueued download; after success, failure or an earlier cancel the id is
        // 0 and the call does nothing.
        if (mDownloadId != 0) {
            mDownloadManager.remove(mDownloadId);
            // A removed download sends no final status, so the task stops following it here.
            mDownloadId = 0;
            mIsDownloading = false;
            mContext.getContentResolver().unregisterContentObserver(mDownloadObserver);
        }
    }

    @Override
    public void startDownload() {

    }

    @Override
    public void pauseDownload() {

    }

    public void addDownloadListener(DownloadListener listener) {
        // Replaces rather than adds: only the most recent listener receives callbacks.
        mDownloadListener = listener;
    }

    public void download(String url, String title) {
        // Checked here only to fail early; the request itself targets the same directory through
        // setDestinationInExternalFilesDir.
        String externalStorageDir = AppEnv.getExternalStorageDir(mContext, "ad_apk_resource");
        if (externalStorageDir == null || TextUtils.isEmpty(url)) {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFailed(this);
            }
            return;
        }

        // A file left by an earlier download of the same URL is reported finished at once, nothing
        // is enqueued and mIsDownloading stays false.
        if (checkFileExist(url)) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Uses the current time in milliseconds as the notification title when no title is given.
        request.setTitle(TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // Same name rule as checkFileExist, so the next call for this URL finds the finished file.
        String downloadFile = HashUtils.getMd5(url) + ".apk";
        request.setDestinationInExternalFilesDir(mContext, "ad_apk_resource", downloadFile);
        mDownloadId = mDownloadManager.enqueue(request);
        mIsDownloading = true;
        notifyDownloadStarted();
        mDownloadObserver = new DownloadObserver(mDownloadId, downloadFile);
        // notifyForDescendants is true, so a change to any download row under this URI triggers a
        // query for this id.
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                true, mDownloadObserver);
    }

    private boolean checkFileExist(String url) {
        String fileName = HashUtils.getMd5(url) + ".apk";
        String externalStorageDir = AppEnv.getExternalStorageDir(mContext, "ad_apk_resource");
        if (externalStorageDir != null) {
            String path = externalStorageDir + "/" + fileName;
            if (FileUtils.exists(path)) {
                // Path and status are set before notifying, so the listener and later install or
                // clearDownloadTask calls see them.
                mDownloadFilePath = path;
                mDownloadStatus = DOWNLOAD_STATUS_SUCCESSFUL;
                notifyDownloadFinished(path);
                return true;
            }
        }
        return false;
    }

    public void install() {
        // Does nothing until a finished download has set the path.
        if (FileUtils.exists(mDownloadFilePath)) {
            AndroidUtils.installApkIntently(mContext, mDownloadFilePath);
        }
    }

    public class DownloadObserver extends ContentObserver {
        /**
         * Shadows the task's field of the same name; both are reset on success or failure.
         */
        private long mDownloadId;
        private String mDownloadFile;

        public DownloadObserver(long downloadId, String downloadFile) {
            super(mHandler);
            mDownloadId = downloadId;
            mDownloadFile = downloadFile;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            updateDownloadStatus();
        }

        private void updateDownloadStatus() {
            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mDownloadId);
                cursor = mDownloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    MLog.d(TAG, "downloadStatus: " + downloadStatus);
                    // Other statuses, such as PENDING, trigger no callback but are still stored in
                    // mDownloadStatus below.
                    switch (downloadStatus) {
                        case DOWNLOAD_STATUS_SUCCESSFUL:
                            mIsDownloading = false;
                            mDownloadId = 0;
                            // The task's id too, so a later cancel leaves the finished download
                            // and its file alone.
                            DownloadTask.this.mDownloadId = 0;
                            MLog.i(TAG, "STATUS_SUCCESSFUL in");
                            String externalStorageDir = AppEnv.getExternalStorageDir(mContext, "ad_apk_resource");
                            // Without an external directory the path stays unset and no finished
                            // callback fires, but the observer still unregisters.
                            if (externalStorageDir != null) {
                                String path = externalStorageDir + "/" + mDownloadFile;
                                mDownloadFilePath = path;
                                notifyDownloadFinished(mDownloadFilePath);
                            }
                            mContext.getContentResolver().unregisterContentObserver(this);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            mIsDownloading = false;
                            mDownloadId = 0;
                            DownloadTask.this.mDownloadId = 0;
                            notifyDownloadFailed();
                            mContext.getContentResolver().unregisterContentObserver(this);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            notifyDownloadPaused();
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            MLog.d(TAG, "STATUS_RUNNING");
                            // If the task already counts as downloading, progress is reported;
                            // otherwise it is marked downloading and a start is reported instead.
                            if (mIsDownloading) {
                                MLog.d(TAG, "downloadedBytes: " + downloadedBytes + " totalBytes: " + totalBytes);
                                if (totalBytes > 0) {
                                    // Whole percent by integer division: 512 of 2048 bytes gives
                                    // 51200 / 2048 = 25. A zero or unknown total skips the update.
                                    notifyDownloadProgressUpdated((int) (downloadedBytes * 100 / totalBytes));
                                }
                            } else {
                                mIsDownloading = true;
                                notifyDownloadStarted();
                            }
                            break;
                    }
                    // Stored after the callbacks, so a listener that reads mDownloadStatus during
                    // one still sees the previous status.
                    mDownloadStatus = downloadStatus;
                }
            } catch (Exception e) {
                MLog.i(TAG, "updateDownloadStatus e : ", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        MLog.i(TAG, "updateDownloadStatus close exception e : ", e);
                    }
                }
            }
        }

    }

    /**
     * Each notify helper does nothing while no listener is attached.
     */
    private void notifyDownloadProgressUpdated(int progress) {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadProgressUpdated(this, progress);
        }
    }

    private void notifyDownloadStarted() {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadStarted(this);
        }
    }

    private void notifyDownloadFinished(String downloadFilePath) {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadFinished(this, downloadFilePath);
        }
    }

    private void notifyDownloadFailed() {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadFailed(this);
        }
    }

    private void notifyDownloadPaused() {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadPaused(this);
        }
    }
}
