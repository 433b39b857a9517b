/*
 * Displays a loaded splash ad in the caller's container and turns view events into tracking events
 * and ISplashUIListener callbacks. showSplash posts view creation to the main thread, and
 * SplashContainerView reports back through the SplashViewListener methods. On create success a
 * guard is scheduled that dismisses the splash if nothing else ends it first. Every ending path
 * runs dismissContainerView: skip, click, share, finish, custom area, create failure, the guard
 * and dismiss. It reports the dismissal and resets the view, ad and flags for the next show. The
 * UI listener is dropped after a dismissed or show-failed callback, so each show gets at most one
 * of these.
 */
package com.xiaomi.ad.sdk.splash.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.AdSdkConfig;
import com.xiaomi.ad.sdk.common.AdSdkConfigModel;
import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;
import com.xiaomi.ad.sdk.common.tracker.TrackConstants;
import com.xiaomi.ad.sdk.common.tracker.ViewEventInfo;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.sdk.common.util.TimeUtils;
import com.xiaomi.ad.sdk.splash.R;
import com.xiaomi.ad.sdk.splash.action.SplashAdActionHandler;
import com.xiaomi.ad.sdk.splash.api.ISplashUIListener;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.ad.sdk.splash.network.SplashAdTracker;
import com.xiaomi.ad.sdk.splash.view.SplashContainerView;

/**
 * 开屏UI展现控制
 *
 * @see SplashAdImpl
 *
 */
public class SplashUIController implements SplashContainerView.SplashViewListener {
    private static final String TAG = "SplashUIController";
    /**
     * Measured from onViewCreateSuccess, not from showSplash, and removed when any other path
     * dismisses first.
     */
    public static final int MAX_SPLASH_DURATION = 12 * TimeUtils.ONE_SECOND_IN_MS;// 最大显示时长12S

    @NonNull
    private Context mContext;
    @NonNull
    private Handler mUIHandler;
    private SplashConfig mSplashConfig;

    private SplashAdInfo mAdInfo;
    private String mSplashPackage;
    @Nullable
    private ISplashUIListener mListener;
    private SplashContainerView mAdView;
    /**
     * True from the start of the posted create step until the first create callback or a
     * dismissal. It lets only one of the two create callbacks act per show.
     */
    private boolean mIsViewCreating;
    private ViewGroup mContainer;

    private SplashAdTracker mAdTracker;
    private SplashAdActionHandler mActionHandler;
    /**
     * Posted with MAX_SPLASH_DURATION on create success and removed in dismissAdView, so it fires
     * only for a splash still on screen.
     */
    private Runnable mSafetyGuard = this::dismissContainerView;

    public SplashUIController(@NonNull Context context, SplashConfig adConfig) {
        mContext = context.getApplicationContext();
        mSplashConfig = adConfig;
        mUIHandler = new Handler(Looper.getMainLooper());
        mAdTracker = new SplashAdTracker(mContext, TrackConstants.getSplashConfigKey());
        mActionHandler = new SplashAdActionHandler(mContext, mAdTracker);
    }

    /**
     * 隐藏开屏
     */
    public void dismiss() {
        MLog.d(TAG, "dismiss");
        mUIHandler.post(this::dismissContainerView);
    }

    /**
     * 展现开屏
     */
    public void showSplash(@Nullable final SplashAdInfo adInfo, ViewGroup showContainer) {
        MLog.d(TAG, "setAdInfo");
        // Used only as a condition in onViewCreateFailed. It is set here for each show and reset
        // by dismissAdView.
        mSplashPackage = mContext.getPackageName();
        mAdInfo = adInfo;
        // A null ad reports -1 and returns before mContainer or the view is touched.
        if (mAdInfo == null) {
            notifyViewShowFailed(-1);
            MLog.e(TAG, "Empty splash ad info view arguments");
            return;
        }
        mContainer = showContainer;
        mUIHandler.post(() -> {
            // Set before createView and showAdView so that a failure of either, or the
            // create-success or create-failed callback arriving at once, is accepted. The flag
            // lets only the first of those two callbacks act.
            mIsViewCreating = true;
            try {
                createView();
                if (mAdView == null) {
                    MLog.d(TAG, "mAdView == null");
                    onViewCreateFailed();
                } else {
                    MLog.d(TAG, "before showAdView");
                    mAdView.showAdView(mSplashConfig, mAdInfo);
                }
            } catch (Exception e) {
                MLog.e(TAG, "Failed to create view", e);
                onViewCreateFailed();
            }
        });
    }

    /**
     * 设置UI监听
     */
    public void setUIListener(@Nullable ISplashUIListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreateSuccess() {
        if (mIsViewCreating) {
            MLog.i(TAG, "Splash view is created successfully");
            mIsViewCreating = false;
            // The old guard is removed first, so at most one guard is pending even if an earlier
            // show's guard was still queued.
            mUIHandler.removeCallbacks(mSafetyGuard);
            mUIHandler.postDelayed(mSafetyGuard, MAX_SPLASH_DURATION);
            if (mAdInfo != null) {
                mAdTracker.trackAdEvent(0, mAdInfo);
                notifyViewShown();
            }
        }
    }

    @Override
    public void onViewCreateFailed() {
        if (mIsViewCreating) { // 保证只执行一次
            MLog.e(TAG, "Splash view is created failed");
            mIsViewCreating = false;
            // Tracking needs the ad and package still set. The -2 failure is reported either way,
            // and it clears the listener, so the dismissal that follows reaches no one.
            if (mAdInfo != null && mSplashPackage != null) {
                mAdTracker.trackAdEvent(4, mAdInfo);
            }
            notifyViewShowFailed(-2);
            dismissContainerView();
        }
    }

    @Override
    public void onAdClicked(ViewEventInfo info) {
        mAdTracker.trackAdEvent(1, mAdInfo, info);
        AdSdkConfig adSdkConfig = AdSdkConfigModel.getInstance().getAdSdkConfig();
        // The SDK-wide setting is the default. The ad's own landing-page handler overrides it:
        // BROWSER forces the browser, WEB_VIEW forces the in-app view, and any other value keeps
        // the default.
        boolean preferOpenInBrowser = adSdkConfig != null && adSdkConfig.isUseBrowser();
        if (mAdInfo != null) {
            BaseAdInfo.H5LandingPageHandler handler = mAdInfo.getH5LandingPageHandler();
            switch (handler) {
                case BROWSER:
                    preferOpenInBrowser = true;
                    break;
                case WEB_VIEW:
                    preferOpenInBrowser = false;
                    break;
                default:
                    break;
            }
        }
        Bundle extras = new Bundle();
        extras.putString("config", TrackConstants.getSplashConfigKey());
        mActionHandler.handleClickAction(mAdInfo, preferOpenInBrowser, mContainer, extras, null);
        notifyViewClicked();
        // The dismissal is posted rather than run at once, so it happens after this callback and
        // the click action have returned.
        mUIHandler.post(this::dismissContainerView);
    }

    @Override
    public void onSkipClicked() { // 跳过按钮或者点击
        mAdTracker.trackAdEvent(2, mAdInfo);
        notifyViewSkiped();
        // The caller receives onSplashSkiped before onSplashViewDismissed.
        dismissContainerView();
    }

    @Override
    public void onShareClicked() {
        mAdTracker.trackAdEvent(70, mAdInfo);
        notifyViewClicked();
        showSharedToast();
        // The toast shows after the clicked callback and before the splash is dismissed.
        dismissContainerView();
    }

    @Override
    public void onAdFinished() { // 播放完成后自动消失
        mAdTracker.trackAdEvent(3, mAdInfo);
        // A finished splash sends only the dismissed callback, with no skip or click.
        dismissContainerView();
    }

    @Override
    public void onCustomAreaClicked() {
        mAdTracker.trackAdEvent(5, mAdInfo);
        mActionHandler.handleCustomClickAction(mAdInfo);
        notifyViewClicked();
        dismissContainerView();
    }

    @Override
    public void onVideoStart() {
        // Video events only record tracking; the caller gets no callback for them.
        mAdTracker.trackAdEvent(14, mAdInfo);
    }

    @Override
    public void onVideoEnd() {
        mAdTracker.trackAdEvent(15, mAdInfo);
    }

    @Override
    public void onVideoError() {
        mAdTracker.trackAdEvent(16, mAdInfo);
    }

    private void createView() {
        MLog.d(TAG, "createView");
        // A new view is built only when mAdView is null. It is added to mContainer at full size
        // and the container enters full-screen mode. Because dismissAdView clears mAdView, every
        // show after a dismissal builds a fresh view.
        if (mAdView == null) {
            mAdView = new SplashContainerView(mContext);
            mAdView.setViewListener(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mContainer.addView(mAdView, layoutParams);
            AndroidUtils.enterFullScreenMode(mContainer);
        }
    }

    private void showSharedToast() {
        Toast.makeText(mContext, R.string.ad_sdk__shared_toast, Toast.LENGTH_SHORT).show();
    }

    private void dismissContainerView() {
        MLog.i(TAG, "dismissContainerView");
        // The caller hears of the dismissal before the state is reset, and the listener is cleared
        // by that notification.
        notifyViewDismissed();
        dismissAdView();
    }

    private void dismissAdView() {
        // Running this twice only repeats the exit, the guard removal and the field resets. The
        // view teardown happens only while mAdView is set.
        AndroidUtils.exitFullScreenMode(mContainer);
        mUIHandler.removeCallbacks(mSafetyGuard);
        if (mAdView != null) {
            mAdView.setViewListener(null);
            mAdView.onDismissed();
            mAdView = null;
        }
        mAdInfo = null;
        mSplashPackage = null;
        mIsViewCreating = false;
    }

    private void notifyViewShown() {
        if (mListener != null) {
            mListener.onSplashViewShown();
        }
    }

    private void notifyViewSkiped() {
        if (mListener != null) {
            mListener.onSplashSkiped();
        }
    }

    private void notifyViewClicked() {
        if (mListener != null) {
            mListener.onSplashClicked();
        }
    }

    private void notifyViewDismissed() {
        if (mListener != null) {
            mListener.onSplashViewDismissed();
            // Cleared so that a show reports dismissal at most once, however many ending paths
            // follow.
            mListener = null;
        }
    }

    private void notifyViewShowFailed(int errorCode) {
        if (mListener != null) {
            mListener.onSplashViewShowFailed(errorCode);
            mListener = null;
        }
    }

}
