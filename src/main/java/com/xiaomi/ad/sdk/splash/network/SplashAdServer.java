package com.xiaomi.ad.sdk.splash.network;

import android.content.Context;

import com.xiaomi.ad.sdk.common.model.response.BaseAdListResponse;
import com.xiaomi.ad.sdk.common.network.BaseRequestAdServer;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.ad.sdk.splash.model.SplashAdResponse;

/**
 * Asks the ad server for the splash ads of a tag id.
 */
public class SplashAdServer extends BaseRequestAdServer<SplashAdInfo> {

    public SplashAdServer() {
        super(SplashAdResponse.class);
    }

    /**
     * Null when the server gave no answer that could be read.
     */
    public SplashAdResponse requestSplashAd(Context context, String tagId) {
        return (SplashAdResponse) requestAd(context, tagId, null, null);
    }

    /**
     * Read with the splash Gson, which also takes an area sent as an empty string.
     */
    @Override
    protected BaseAdListResponse<SplashAdInfo> parseHttpResponse(String raw) {
        return SplashAdResponse.deserialize(raw);
    }
}
