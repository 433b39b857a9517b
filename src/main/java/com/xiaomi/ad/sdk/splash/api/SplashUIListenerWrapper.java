/*
 * An ISplashUIListener that forwards every callback to the wrapped listener when one is present. A
 * null listener from the caller therefore becomes a listener that does nothing. SplashAdImpl wraps
 * the caller's listener this way before handing it to SplashUIController.
 */
package com.xiaomi.ad.sdk.splash.api;

/**
 * 开屏View一些回调的的添加
 *
 * @see com.xiaomi.ad.sdk.splash.internal.SplashAdImpl
 *
 */
public class SplashUIListenerWrapper implements ISplashUIListener {

    /**
     * May be null. Each method checks it before forwarding, so showAd(container, null) still runs
     * the splash, just without callbacks.
     */
    private ISplashUIListener mWrapperListener;

    public SplashUIListenerWrapper(ISplashUIListener listener) {
        mWrapperListener = listener;
    }

    @Override
    public void onSplashViewShown() {
        if (mWrapperListener != null) {
            mWrapperListener.onSplashViewShown();
        }
    }

    @Override
    public void onSplashSkiped() {
        if (mWrapperListener != null) {
            mWrapperListener.onSplashSkiped();
        }
    }

    @Override
    public void onSplashClicked() {
        if (mWrapperListener != null) {
            mWrapperListener.onSplashClicked();
        }
    }

    @Override
    public void onSplashViewDismissed() {
        if (mWrapperListener != null) {
            mWrapperListener.onSplashViewDismissed();
        }
    }

    @Override
    public void onSplashViewShowFailed(int errorCode) {
        if (mWrapperListener != null) {
            mWrapperListener.onSplashViewShowFailed(errorCode);
        }
    }

}
