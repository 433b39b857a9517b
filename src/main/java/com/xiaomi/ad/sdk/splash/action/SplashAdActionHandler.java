/*
 * Adds one action to the common click handling: opening the ad's custom action URL with the
 * default landing page opener. The application context is kept so the handler holds no activity.
 */
package com.xiaomi.ad.sdk.splash.action;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.sdk.common.action.CommonActionHandler;
import com.xiaomi.ad.sdk.common.landingpage.LandingPageOpenerFactory;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.ad.sdk.splash.network.SplashAdTracker;

/**
 * A tap on a splash ad: the common click action, and the URL of the ad's custom area.
 */
public class SplashAdActionHandler extends CommonActionHandler<SplashAdInfo> {
    private final Context mContext;

    public SplashAdActionHandler(Context context, SplashAdTracker tracker) {
        super(context, tracker);
        mContext = context.getApplicationContext();
    }

    public void handleCustomClickAction(SplashAdInfo adInfo) {
        // A null ad or an empty URL opens nothing.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getCustomActionUrl())) {
            LandingPageOpenerFactory.createDefaultLandingPageOpener().open(mContext, adInfo.getCustomActionUrl(), null);
        }
    }
}
