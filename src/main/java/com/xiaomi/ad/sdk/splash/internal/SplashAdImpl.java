/*
 * Runs a splash ad's load and show. loadAd, on the working executor, starts a timeout timer and
 * sends a server request on the thread pool. handleAdResponse passes the response to
 * prepareResource, which picks the first online, non-download ad. It reports success at once if
 * that ad's image, video and icon are already cached; otherwise a ResourceListener waits for the
 * downloads. On success the ad is stored in mAdInfo for showAd, which hands it to
 * SplashUIController. Success and failures -1, -3 and -4 all cancel the timer, and the load
 * listener is dropped after its first callback, so only one result reaches the caller per load.
 */
package com.xiaomi.ad.sdk.splash.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.xiaomi.ad.sdk.common.cache.ResourceRepository;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.ExecutorUtils;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.sdk.splash.api.ISplashAdListener;
import com.xiaomi.ad.sdk.splash.api.ISplashUIListener;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.api.SplashUIListenerWrapper;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.ad.sdk.splash.model.SplashAdResponse;
import com.xiaomi.ad.sdk.splash.network.SplashAdServer;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Main processor for splash ad to handle the whole logic.
 *
 */

public class SplashAdImpl {
    private static final String TAG = "SplashAdImpl";

    private Context mContext;
    private SplashConfig mSplashConfig;
    /**
     * Written only by handleRequestAdSuccess. It stays null until a load succeeds, and in that
     * case showSplash reports show failure -1.
     */
    private SplashAdInfo mAdInfo;

    private ViewGroup mContainer;
    /**
     * Non-null while a request is in flight. loadAd submits a new request only when this is null
     * or done, and TimeoutRunnable cancels and clears it.
     */
    private Future<SplashAdResponse> mAdRequestFuture;
    /**
     * Cleared by the notify methods after their first call, so later outcomes of the same load
     * reach nobody.
     */
    private ISplashAdListener mSplashAdListener;
    /**
     * The listener of the latest load that had to wait for downloads. TimeoutRunnable unregisters
     * it from the repository.
     */
    private ResourceListener mResourceListener;

    private SplashUIController mSplashUIController;
    private ScheduledFuture mRequestTimeOutFuture;
    private Handler mUIHandler;

    public SplashAdImpl(Context context, SplashConfig config) {
        // Keeps the application context, so this object does not hold on to the caller's Activity.
        mContext = context.getApplicationContext();

        mSplashConfig = config;
        // init runs here, ahead of every getInstance call made while loading.
        SplashAdResourceRepository.init(mContext);

        mSplashUIController = new SplashUIController(mContext, mSplashConfig);
        // Main-looper handler through which the load callbacks reach the caller.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public void loadAd(String customParams, final ISplashAdListener listener) {
        // All setup runs on the working executor, so loadAd returns at once.
        ExecutorUtils.WORKING_EXECUTOR.execute(() -> {
            mSplashAdListener = listener;
            // The timer starts before the request is sent. If it fires first, TimeoutRunnable
            // cancels the request and reports -2. A timer of an earlier load is cancelled, so only
            // this load's timer counts.
            if (mRequestTimeOutFuture != null) {
                mRequestTimeOutFuture.cancel(false);
            }
            mRequestTimeOutFuture = ExecutorUtils.WORKING_EXECUTOR.schedule(new TimeoutRunnable(),
                    mSplashConfig.getAdTimeout(), TimeUnit.MILLISECONDS);
            // If a request from an earlier loadAd is still running, no second one is sent. That
            // running request's response then serves this load, and this call's customParams go
            // unused.
            if (mAdRequestFuture == null || mAdRequestFuture.isDone()) {
                mAdRequestFuture = ExecutorUtils.THREAD_POOL_EXECUTOR.submit(() -> {
                    SplashAdResponse response =
                            new SplashAdServer().requestSplashAd(mContext, customParams);
                    // handleAdResponse only queues work on the working executor, so the pool
                    // thread returns right after.
                    handleAdResponse(response);
                    // Cleared so that the next loadAd may send a fresh request.
                    mAdRequestFuture = null;
                    return null;
                });
            }
        });
    }

    private void handleAdResponse(final SplashAdResponse response) {
        ExecutorUtils.WORKING_EXECUTOR.execute(() -> {
            // A null response and an unsuccessful one are both reported as -3.
            if (response == null || !response.isSuccessful()) {
                handleRequestAdFailed(-3);
            } else {
                prepareResource(response);
                // The cache preload runs after prepareResource whether that reported success,
                // reported failure or began waiting for downloads.
                SplashAdCache adCache = new SplashAdCache();
                adCache.preloadAdResource(response);
            }
        });
    }

    public void showAd(final ViewGroup container, final ISplashUIListener listener) {
        mContainer = container;
        // The wrapper makes a null caller listener harmless. The controller drops it again when a
        // load fails, when the splash is dismissed, or when a show fails.
        mSplashUIController.setUIListener(new SplashUIListenerWrapper(listener));
        // If no load has succeeded, mAdInfo is null here and showSplash reports show failure -1.
        mSplashUIController.showSplash(mAdInfo, mContainer);
    }

    /**
     * 预加载资源
     */
    private void prepareResource(SplashAdResponse response) {
        ArrayList<SplashAdInfo> adInfos = new ArrayList<>(response.getAdInfos());
        for (SplashAdInfo adInfo : adInfos) {
            // Only the first ad that is online and not an app-download ad is used; later ones are
            // ignored. Example: for [download ad, online image ad], the second is chosen. If none
            // qualifies, the loop ends and the load fails with -1.
            if (adInfo.isOnlineAd() && !adInfo.isAppDownloadAd()) {
                SplashAdResourceRepository repository = SplashAdResourceRepository.getInstance();
                boolean isVideo = adInfo.isVideo();
                // Every URL is resolved with the ad's single isVideo flag. isResourceReady treats
                // an empty path for a non-empty URL as missing.
                String imagePath = repository.getResource(adInfo.getSplashImageUrl(), isVideo);
                String videoPath = repository.getResource(adInfo.getSplashVideoUrl(), isVideo);
                adInfo.setIconPath(repository.getResource(adInfo.getIconUrl(), isVideo));
                adInfo.setSplashImagePath(imagePath);
                adInfo.setSplashVideoPath(videoPath);
                // 图片视频icon 全部加载完成才回调成功
                if (isResourceReady(adInfo)) {
                    MLog.i(TAG, "All resources are cached");
                    handleRequestAdSuccess(adInfo);
                    return;
                }
                // Registered only while resources are missing; it is removed once they are all
                // downloaded, one fails or the load times out.
                mResourceListener = new ResourceListener(adInfo);
                repository.addResourceListener(mResourceListener);
                // From here, success can come only from the ResourceListener, while the timer may
                // still report -2 or a failed download -4.
                return;
            }
        }
        handleRequestAdFailed(-1);
    }

    private void handleRequestAdSuccess(SplashAdInfo adInfo) {
        // The timer is cancelled before success is published, so a timer that has not yet started
        // cannot report -2 afterwards.
        if (mRequestTimeOutFuture != null) {
            mRequestTimeOutFuture.cancel(false);
            mRequestTimeOutFuture = null;
        }
        mAdInfo = adInfo;
        notifyAdLoadSuccess();
    }

    /**
     * 校验广告资源是否加载完毕
     */
    private boolean isResourceReady(SplashAdInfo adInfo) {
        // Each of the three resources passes if its URL is empty or its path is set. Example:
        // image URL with a path, empty video URL, icon URL without a path gives false; setting the
        // icon path makes it true. An ad with all three URLs empty counts as ready.
        return (TextUtils.isEmpty(adInfo.getSplashImageUrl())
                || !TextUtils.isEmpty(adInfo.getSplashImagePath())
        ) && (TextUtils.isEmpty(adInfo.getSplashVideoUrl())
                || !TextUtils.isEmpty(adInfo.getSplashVideoPath())
        ) && (TextUtils.isEmpty(adInfo.getIconUrl())
                || !TextUtils.isEmpty(adInfo.getIconPath())
        );
    }

    private class ResourceListener implements ResourceRepository.ResourceListener {
        private SplashAdInfo mAdInfo;

        public ResourceListener(SplashAdInfo adInfo) {
            mAdInfo = adInfo;
        }

        @Override
        public void onResourceDownloadSuccess(String url) {
            SplashAdResourceRepository repository = SplashAdResourceRepository.getInstance();
            // The branches are exclusive. If two fields share a URL, only the first matching one
            // gets the path from this call. A URL matching none of them still triggers the
            // readiness check.
            if (TextUtils.equals(url, mAdInfo.getSplashVideoUrl())) {
                mAdInfo.setSplashVideoPath(repository.getCachedResource(url));
            } else if (TextUtils.equals(url, mAdInfo.getSplashImageUrl())) {
                mAdInfo.setSplashImagePath(repository.getCachedResource(url));
            } else if (TextUtils.equals(url, mAdInfo.getIconUrl())) {
                mAdInfo.setIconPath(repository.getCachedResource(url));
            }
            // When the last missing resource arrives, the listener unregisters itself and then
            // reports success.
            if (isResourceReady(mAdInfo)) {
                MLog.i(TAG, "All resources are downloaded");
                repository.removeResourceListener(this);
                handleRequestAdSuccess(mAdInfo);
            }
        }

        @Override
        public void onResourceDownloadFailed(String url) {
            // Failures of URLs this ad does not use are ignored. A failure of any of its three
            // URLs ends the load with -4.
            if (TextUtils.equals(url, mAdInfo.getSplashVideoUrl())
                    || TextUtils.equals(url, mAdInfo.getSplashImageUrl())
                    || TextUtils.equals(url, mAdInfo.getIconUrl())) {
                handleRequestAdFailed(-4);
                SplashAdResourceRepository repository = SplashAdResourceRepository.getInstance();
                repository.removeResourceListener(ResourceListener.this);
            }
        }
    }

    private void onDismissed() {
        mAdInfo = null;
        mSplashUIController.setUIListener(null);
    }

    private void handleRequestAdFailed(int errorCode) {
        // The caller is notified first. Then the timer is stopped, the UI listener is cleared, and
        // a dismiss of any splash on screen is posted.
        notifyAdLoadFailed(errorCode);
        if (mRequestTimeOutFuture != null) {
            mRequestTimeOutFuture.cancel(false);
            mRequestTimeOutFuture = null;
        }
        // Clearing the listener before dismiss means the posted dismissal sends no
        // onSplashViewDismissed to the caller.
        mSplashUIController.setUIListener(null);
        mSplashUIController.dismiss();
    }

    private void notifyAdLoadSuccess() {
        // Delivered through mUIHandler, which runs on the main looper.
        AndroidUtils.runOnMainThread(mUIHandler, () -> {
            if (mSplashAdListener != null) {
                MLog.d(TAG, "notifyAdLoadSuccess");
                mSplashAdListener.onSplashAdLoadSuccess();
                // Clearing the listener keeps a second outcome of this load silent, such as a
                // timeout that was already running when success arrived.
                mSplashAdListener = null;
            }
        });
    }

    private void notifyAdLoadFailed(int errorCode) {
        AndroidUtils.runOnMainThread(mUIHandler, () -> {
            if (mSplashAdListener != null) {
                MLog.e(TAG, "notifyAdLoadFailed " + errorCode);
                mSplashAdListener.onSplashAdLoadFailed(errorCode);
                mSplashAdListener = null;
            }
        });
    }

    private class TimeoutRunnable implements Runnable {

        @Override
        public void run() {
            MLog.e(TAG, "Request ad time1 out");
            if (mAdRequestFuture != null) {
                // cancel(false) does not interrupt a request that is already being sent.
                mAdRequestFuture.cancel(false);
                mAdRequestFuture = null;
            }
            SplashAdResourceRepository repository = SplashAdResourceRepository.getInstance();
            // Unregisters the download listener so that a late download cannot report success
            // after this -2.
            repository.removeResourceListener(mResourceListener);
            handleRequestAdFailed(-2);
        }
    }

}
