/*
 * Handles a click on an ad by choosing among a deeplink, launching an installed app, a market
 * download, a native download or a landing page, and reports steps to the tracker as numeric event
 * codes. handleClickAction branches first on whether the ad is an app download, then on what is
 * installed, and falls back when the preferred route fails. A market result receiver is held
 * between a market launch and unRegisterMarketReceiver or destroy, and the native DownloadTask is
 * kept so repeated clicks reuse or install it.
 */
package com.xiaomi.ad.sdk.common.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.download.DownloadListener;
import com.xiaomi.ad.sdk.common.download.DownloadManager;
import com.xiaomi.ad.sdk.common.download.DownloadTask;
import com.xiaomi.ad.sdk.common.download.MarketDownloadBroadcastReceiver;
import com.xiaomi.ad.sdk.common.io.FileUtils;
import com.xiaomi.ad.sdk.common.landingpage.ILandingPageOpener;
import com.xiaomi.ad.sdk.common.landingpage.LandingPageOpenerFactory;
import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;
import com.xiaomi.ad.sdk.common.tracker.BaseAdInfoTracker;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.sdk.common.view.WebViewActivity;

public class CommonActionHandler<T extends BaseAdInfo> {
    private static final String TAG = "CommonActionHandler";
    private static final String MI_MARKET_PACKAGE = "com.xiaomi.market";
    /**
     * Minimum version code of the market package for a market launch; below it the click falls
     * through to the landing page.
     */
    private static final int MARKET_SUPPORT_CARD_DOWNLOAD_VERSION = 1914670;
    /**
     * Application context, so no Activity is retained; used for launching and receiver
     * registration.
     */
    private Context mContext;
    /**
     * Last native download for this handler, checked on later clicks to skip duplicates or install
     * the finished file.
     */
    private DownloadTask mDownloadTask;
    private BaseAdInfoTracker<T> mAdTracker;
    /**
     * Non-null only while a market receiver is registered, which prevents a second registration.
     */
    private MarketDownloadBroadcastReceiver mMarketDownloadBroadcastReceiver;

    public CommonActionHandler(Context context, BaseAdInfoTracker<T> tracker) {
        this.mContext = context.getApplicationContext();
        this.mAdTracker = tracker;
    }

    /**
     * App download ads try the deeplink, then launch the installed app; if the app isn't
     * installed, they use the market when it is installed, and otherwise download natively. Other
     * ads try the deeplink, then the landing page.
     */
    public void handleClickAction(@Nullable T adInfo, boolean useBrowser,
                                  ViewGroup parentView, Bundle extras, DownloadListener downloadListener) {
        if (adInfo == null) {
            MLog.e(TAG, "no handle click, adInfo is null");
            return;
        }
        if (adInfo.isAppDownloadAd()) {
            if (AndroidUtils.isPackageInstalled(mContext, adInfo.getPackageName())) {
                if (!TextUtils.isEmpty(adInfo.getDeeplinkUrl())) {
                    ILandingPageOpener opener = LandingPageOpenerFactory.createDefaultLandingPageOpener();
                    // Tracked before the availability check, so a deeplink attempt records 60,
                    // then 61 when it opened or 62 when no handler exists; a failed open after a
                    // positive check records neither.
                    mAdTracker.trackAdEvent(60, adInfo);
                    MLog.d(TAG, "process deeplink");
                    if (opener.checkOpenAvailable(mContext, adInfo.getDeeplinkUrl(), adInfo.getPackageName())) {
                        if (handleOpenClick(adInfo.getDeeplinkUrl(), adInfo.getPackageName())) {
                            mAdTracker.trackAdEvent(61, adInfo);
                        } else {
                            // For an installed app a failed deeplink launches the app instead of
                            // the landing page.
                            gotoHomePage(adInfo);
                        }
                    } else {
                        mAdTracker.trackAdEvent(62, adInfo);
                        gotoHomePage(adInfo);
                    }
                } else {
                    gotoHomePage(adInfo);
                }
            } else if (AndroidUtils.isPackageInstalled(mContext, MI_MARKET_PACKAGE)) {
                // The landing page URL serves as the market URL; when it is empty nothing happens
                // and nothing is tracked.
                String downloadUrl = adInfo.getLandingPageUrl();
                if (TextUtils.isEmpty(downloadUrl)) {
                    return;
                }
                // The receiver is registered before the market starts. It is unregistered again
                // when the market launch fails and the landing page is shown instead.
                registerMarketReceiver(adInfo.getPackageName(), downloadListener);
                // This also fails for a URL without a market prefix or a market that is too old,
                // so such clicks reach the landing page.
                if (!startDownloadByMiMarket(downloadUrl)) {
                    unRegisterMarketReceiver();
                    handleLandingPage(adInfo, parentView, extras, useBrowser);
                }
            } else {
                downloadByNative(adInfo, downloadListener);
            }
        } else {
            if (!TextUtils.isEmpty(adInfo.getDeeplinkUrl())) {
                ILandingPageOpener opener = LandingPageOpenerFactory.createDefaultLandingPageOpener();
                mAdTracker.trackAdEvent(60, adInfo);
                MLog.d(TAG, "process deepLink");
                if (opener.checkOpenAvailable(mContext, adInfo.getDeeplinkUrl(), adInfo.getPackageName())) {
                    if (handleOpenClick(adInfo.getDeeplinkUrl(), adInfo.getPackageName())) {
                        mAdTracker.trackAdEvent(61, adInfo);
                    } else {
                        handleLandingPage(adInfo, parentView, extras, useBrowser);
                    }
                } else {
                    mAdTracker.trackAdEvent(62, adInfo);
                    handleLandingPage(adInfo, parentView, extras, useBrowser);
                }
            } else {
                handleLandingPage(adInfo, parentView, extras, useBrowser);
            }
        }
    }

    /**
     * Tracks 65, then 66 when the app launches or 67 when the package name is null or the launch
     * fails.
     */
    private void gotoHomePage(T adInfo) {
        mAdTracker.trackAdEvent(65, adInfo);
        if (adInfo.getPackageName() != null && AndroidUtils.startAppWithPackageName(mContext, adInfo.getPackageName())) {
            mAdTracker.trackAdEvent(66, adInfo);
        } else {
            mAdTracker.trackAdEvent(67, adInfo);
        }
    }

    /**
     * Empty URLs are ignored. Non-http(s) URLs, such as market ones, and any URL when useBrowser
     * is set go through the landing page opener, while http(s) URLs open in WebViewActivity.
     */
    private void handleLandingPage(T adInfo, ViewGroup parentView, Bundle extras, boolean useBrowser) {
        String landingPageUrl = adInfo.getLandingPageUrl();
        if (!TextUtils.isEmpty(landingPageUrl)) {
            mAdTracker.trackAdEvent(63, adInfo);
            if (!URLUtil.isNetworkUrl(landingPageUrl) || useBrowser) {
                handleOpenClick(adInfo.getLandingPageUrl(), null);
            } else {
                showWebActivity(parentView.getContext(), parentView, landingPageUrl, adInfo, extras);
            }
        }
    }

    /**
     * Passes the URL and the ad's pass-back string as extras; if starting the activity throws, the
     * URL opens in a browser instead.
     */
    private void showWebActivity(Context context, ViewGroup parentView, String url, T adInfo, Bundle extras) {
        try {
            if (TextUtils.isEmpty(url))
                return;

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A supplied Bundle is changed in place, and url and passBack overwrite keys of the
            // same name.
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putString("url", url);
            if (adInfo != null) {
                extras.putString("passBack", adInfo.getAdPassBack());
            }
            intent.putExtras(extras);
            MLog.i(TAG, "startWebActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            AndroidUtils.openUrlWithBrowser(parentView.getContext(), url);
        }
    }

    /**
     * packageName is null for landing page URLs; the result is the opener's success flag.
     */
    private boolean handleOpenClick(String openUrl, String packageName) {
        MLog.d(TAG, "handleOpenClick url: " + openUrl);
        ILandingPageOpener opener = LandingPageOpenerFactory.createDefaultLandingPageOpener();
        return opener.open(mContext, openUrl, packageName);
    }

    /**
     * True only for a non-empty URL with a market prefix, a new enough market and an activity
     * start that doesn't throw.
     */
    private boolean startDownloadByMiMarket(String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl) && isMarketSupportUrl(downloadUrl) && isSupportCardDownload(mContext)) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(downloadUrl));
                intent.setPackage(MI_MARKET_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                mContext.getApplicationContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                MLog.e(TAG, "startDownloadByMiMarket", e);
            }
        }
        return false;
    }

    /**
     * Registers only with a listener and only once per handler; with a null listener the market
     * still opens but no result is reported.
     */
    private void registerMarketReceiver(String packageName,
                                        DownloadListener downloadListener) {
        if (downloadListener != null && mMarketDownloadBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
            mMarketDownloadBroadcastReceiver =
                    new MarketDownloadBroadcastReceiver(packageName);
            mMarketDownloadBroadcastReceiver.registerListener(downloadListener);
            // The market's broadcast comes from another app, so the receiver is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mMarketDownloadBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mMarketDownloadBroadcastReceiver, intentFilter);
            }
        }
    }

    /**
     * Detaches the listener before unregistering, and exceptions are logged rather than rethrown.
     */
    public void unRegisterMarketReceiver() {
        try {
            if (mMarketDownloadBroadcastReceiver != null) {
                mMarketDownloadBroadcastReceiver.unregisterListener();
                mContext.unregisterReceiver(mMarketDownloadBroadcastReceiver);
                // Clearing the field lets a later click register again.
                mMarketDownloadBroadcastReceiver = null;
            }
        } catch (Exception e) {
            MLog.e(TAG, "unRegisterMarketReceiver", e);
        }
    }

    private boolean isMarketSupportUrl(String url) {
        return url.startsWith("market") || url.startsWith("mimarket");
    }

    public boolean isSupportCardDownload(Context context) {
        int versionCode = AndroidUtils.getVersionCode(context, MI_MARKET_PACKAGE);
        return (versionCode >= MARKET_SUPPORT_CARD_DOWNLOAD_VERSION);
    }

    /**
     * Ignores clicks while downloading; if the last download succeeded and its file still exists
     * it installs it, otherwise it starts a new download and keeps the returned task.
     */
    private void downloadByNative(T adInfo,
                                  DownloadListener downloadListener) {
        if (null != mDownloadTask && mDownloadTask.mIsDownloading) {
            return;
        }

        // status 8: download finished
        if (null != mDownloadTask && DownloadTask.DOWNLOAD_STATUS_SUCCESSFUL == mDownloadTask.mDownloadStatus
                && FileUtils.exists(mDownloadTask.mDownloadFilePath)) {
            mDownloadTask.install();
        } else {
            mDownloadTask = DownloadManager.getInstance().download(mContext, adInfo, downloadListener);
        }
    }

    /**
     * Unregisters a held market receiver, and errors are logged and swallowed.
     */
    public void destroy() {
        try {
            if (mMarketDownloadBroadcastReceiver != null) {
                mMarketDownloadBroadcastReceiver.unregisterListener();
                mContext.unregisterReceiver(mMarketDownloadBroadcastReceiver);
            }
        } catch (Exception e) {
            MLog.e(TAG, "destroy");
        }
    }
}
