package com.xiaomi.ad.sdk.splash.api;

public interface ISplashAdListener {
    void onSplashAdLoadSuccess();

    /**
     * Codes: -1 no usable ad, -2 timeout, -3 no answer from the server, -4 a resource failed.
     */
    void onSplashAdLoadFailed(int errorCode);
}
