package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * What the app asks of one ad load: image size, deeplink support and, for a splash, its timeout in
 * milliseconds, slogan colour, activity and container.
 */
public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public boolean supportDeeplink;
    public int splashAdTimeOut;
    public int sloganColor;
    private Activity mSplashActivity;
    private ViewGroup mSplashContainer;

    public void setSplashActivity(Activity activity) {
        mSplashActivity = activity;
    }

    public void setSplashContainer(ViewGroup container) {
        mSplashContainer = container;
    }

    public ViewGroup getSplashContainer() {
        return mSplashContainer;
    }
}
