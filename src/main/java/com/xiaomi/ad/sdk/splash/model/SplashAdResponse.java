/*
 * Adds splash-wide settings to the base list of SplashAdInfo entries: a config check interval, an
 * on/off status and an allowed network type. The constructor is private, so the class itself
 * creates instances only through deserialize.
 */
package com.xiaomi.ad.sdk.splash.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.sdk.common.model.response.BaseAdListResponse;
import com.xiaomi.ad.sdk.common.util.AdNetType;

public class SplashAdResponse extends BaseAdListResponse<SplashAdInfo> {
    private static final int AD_OPEN = 0;

    @Expose
    @SerializedName("configinter")
    private long checkSplashConfigInterval;

    @Expose
    @SerializedName("open")
    private int adEnableStatus = AD_OPEN;

    @Expose
    @SerializedName("dlnetstate")
    private int allowedNetwork = AdNetType.NETWORK_WIFI.value();

    private SplashAdResponse() {
    }

    public static final SplashAdResponse deserialize(String json) {
        return SplashGsonHolder.getGson().fromJson(json, SplashAdResponse.class);
    }

    public long getCheckSplashConfigInterval() {
        return checkSplashConfigInterval;
    }

    public boolean isAdEnable() {
        return adEnableStatus == AD_OPEN;
    }

    public int getAllowedNetwork() {
        return allowedNetwork;
    }
}
