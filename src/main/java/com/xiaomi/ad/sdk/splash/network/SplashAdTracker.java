/*
 * Tags tracked splash ad actions with the "splashAd" category and, for action id 70 only, attaches
 * the ad's share description on top of whatever the base tracker adds.
 */
package com.xiaomi.ad.sdk.splash.network;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.tracker.BaseAdInfoTracker;
import com.xiaomi.ad.sdk.common.tracker.ViewEventInfo;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.analytics.AdAction;

public class SplashAdTracker extends BaseAdInfoTracker<SplashAdInfo> {
    public SplashAdTracker(Context context, String configKey) {
        super(context, configKey);
        mCategory = "splashAd";
    }

    @Override
    protected void customizeAdAction(AdAction action, int actionId, @Nullable SplashAdInfo adInfo, ViewEventInfo eventInfo) {
        super.customizeAdAction(action, actionId, adInfo, eventInfo);
        // Both checks are needed: adInfo is nullable here, and other action ids keep only the base
        // parameters.
        if (adInfo != null && actionId == 70) {
            action.addParam("shareDescription", adInfo.getSharedDescription(mContext));
        }
    }
}
