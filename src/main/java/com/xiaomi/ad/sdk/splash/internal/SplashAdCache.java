package com.xiaomi.ad.sdk.splash.internal;

import com.xiaomi.ad.sdk.common.util.AdNetType;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.ad.sdk.splash.model.SplashAdResponse;

/**
 * Fetches ahead the resources of the ads that the server sends for later (precache ads), on the
 * network that the response allows.
 */
public class SplashAdCache {

    public void preloadAdResource(SplashAdResponse response) {
        boolean wifiOnly = response.getAllowedNetwork() == AdNetType.NETWORK_WIFI.value();
        SplashAdResourceRepository repository = SplashAdResourceRepository.getInstance();
        for (SplashAdInfo adInfo : response.getAdInfos()) {
            if (adInfo.isPrecache()) {
                repository.getResource(adInfo.getSplashImageUrl(), wifiOnly);
                repository.getResource(adInfo.getSplashVideoUrl(), wifiOnly);
                repository.getResource(adInfo.getIconUrl(), wifiOnly);
            }
        }
    }
}
