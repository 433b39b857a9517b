/*
 * Public entry point for a splash ad. The constructor builds one SplashAdImpl, and loadAd and
 * showAd pass their arguments to it unchanged. showAd only has an ad to display after a load has
 * succeeded.
 */
package com.xiaomi.ad.sdk.splash.api;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.ad.sdk.splash.internal.SplashAdImpl;

/**
 * 开屏广告对外接口
 */
public class SplashAd {

    private SplashAdImpl mSplashAdImpl;

    public SplashAd(Context context, SplashConfig config) {
        mSplashAdImpl = new SplashAdImpl(context, config);
    }

    public void loadAd(String customParams, final ISplashAdListener listener) {
        mSplashAdImpl.loadAd(customParams, listener);
    }

    public void showAd(final ViewGroup container, final ISplashUIListener listener) {
        mSplashAdImpl.showAd(container, listener);
    }

}
