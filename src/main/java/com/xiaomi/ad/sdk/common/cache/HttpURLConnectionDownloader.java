/*
 * Downloads a URL to a local file on a shared thread pool and reports the result through the base
 * class's notifySuccess and notifyFailed. download drops repeat requests for a URL still in
 * flight. It fails at once when Wi-Fi is required but unreachable, or when no destination is
 * given. Otherwise it records the URL and queues a DownloaderRunnable, which performs the request,
 * drops the URL from the in-flight set and streams the body into the file.
 */
package com.xiaomi.ad.sdk.common.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.io.IOUtils;
import com.xiaomi.ad.sdk.common.network.HttpRequest;
import com.xiaomi.ad.sdk.common.network.HttpResponse;
import com.xiaomi.ad.sdk.common.network.URLClient;
import com.xiaomi.ad.sdk.common.util.ExecutorUtils;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.sdk.common.util.NetworkUtils;
import com.xiaomi.ad.sdk.common.util.TimeUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Downloader implementation with {@link URLClient}.
 */
public class HttpURLConnectionDownloader extends Downloader {
    private static final String TAG = "HttpURLConnectionDownloader";

    /**
     * 30 seconds in milliseconds, passed to the client as the request timeout.
     */
    protected static final int DEFAULT_DOWNLOAD_TIME_OUT = 30 * TimeUtils.ONE_SECOND_IN_MS;
    private static final int BUFFER_SIZE = 1024;

    private Context mContext;
    /**
     * URLs whose download is queued or running; a repeat call for one of them returns without any
     * callback.
     */
    private Set<String> mUrls;
    private ExecutorService mExecutorService;

    public HttpURLConnectionDownloader(Context context) {
        mContext = context.getApplicationContext();
        mExecutorService = ExecutorUtils.THREAD_POOL_EXECUTOR;
        // Synchronized: the pool threads remove their URLs when their downloads end.
        mUrls = Collections.synchronizedSet(new HashSet<String>());
    }

    @Override
    public void download(String url, String dstFile, boolean wifiOnly) {
        // Duplicates are dropped silently, so only the first request for a URL produces a
        // notification.
        if (mUrls.contains(url)) {
            return;
        }
        if (wifiOnly && !NetworkUtils.isWifiAccessible(mContext)) {
            notifyFailed(url, -1);
            return;
        }
        if (TextUtils.isEmpty(dstFile)) {
            notifyFailed(url, -1);
            return;
        }
        // Added before queuing, so a second call that arrives before the pool runs the task is
        // still treated as a duplicate.
        mUrls.add(url);
        mExecutorService.execute(new DownloaderRunnable(url, dstFile));
    }

    private class DownloaderRunnable implements Runnable {
        private String mUrl;
        private String mDestFilename;

        public DownloaderRunnable(String url, String destFilename) {
            mUrl = url;
            mDestFilename = destFilename;
        }

        @Override
        public void run() {
            URLClient client = new URLClient();
            final HttpResponse response = client.performRequest(
                    HttpRequest.build(mUrl), DEFAULT_DOWNLOAD_TIME_OUT);
            // Removed as soon as the response arrives, successful or not, so a failed URL can be
            // requested again.
            mUrls.remove(mUrl);

            if (response == null || !response.isSuccess()) {
                notifyFailed(mUrl, -1);
                return;
            }

            InputStream in = response.getInputStream();
            if (in != null) {
                OutputStream out = null;
                try {
                    // From API 26 the NIO copy writes the stream and replaces any existing file;
                    // older releases copy by hand.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.copy(in, Paths.get(mDestFilename), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        out = new FileOutputStream(mDestFilename);
                        // Transfer bytes from in to out
                        byte[] buf = new byte[8192];
                        int len;
                        // Reads at most BUFFER_SIZE bytes per pass into the 8192-byte buffer,
                        // stopping when read returns -1.
                        while ((len = in.read(buf, 0, BUFFER_SIZE)) != -1) {
                            out.write(buf, 0, len);
                        }
                    }
                    // Success is reported before finally closes the streams; the return keeps
                    // control from reaching the failure call below.
                    notifySuccess(mUrl);
                    return;
                } catch (IOException e) {
                    MLog.e(TAG, "Failed to download and save file", e);
                } finally {
                    IOUtils.closeSafely(out);
                    IOUtils.closeSafely(in);
                }
            }
            // Reached on a null body stream or after an IOException; every failure path in this
            // class uses error code -1.
            notifyFailed(mUrl, -1);
        }
    }
}
