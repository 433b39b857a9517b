package com.xiaomi.ad.mediation.internal.loader;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;

/**
 * One load as the adapters see it: the placement asked of the DSP, the mediation tag and trigger
 * ids, and the splash settings of the app's MMAdConfig.
 */
public class AdInternalConfig {
    public String adPositionId;
    public String triggerId;
    public String tagId;
    public int splashAdTimeOut;
    public int sloganColor;
    private final ViewGroup mSplashContainer;

    public AdInternalConfig(String tagId, String triggerId, MMAdConfig config) {
        // Without a mediation config the DSP is asked for the app's own tag id.
        this.adPositionId = tagId;
        this.tagId = tagId;
        this.triggerId = triggerId;
        splashAdTimeOut = config.splashAdTimeOut;
        sloganColor = config.sloganColor;
        mSplashContainer = config.getSplashContainer();
    }

    public ViewGroup getSplashContainer() {
        return mSplashContainer;
    }
}
