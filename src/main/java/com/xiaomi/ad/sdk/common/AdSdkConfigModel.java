/*
 * Keeps one process-wide AdSdkConfig, with the holder class creating the instance on first
 * getInstance. The config is null until setAdSdkConfig is called, and each call replaces it.
 */
package com.xiaomi.ad.sdk.common;

import com.xiaomi.ad.sdk.AdSdkConfig;

public class AdSdkConfigModel {
    private AdSdkConfig mAdSdkConfig;

    public static AdSdkConfigModel getInstance() {
        return InstanceHolder.sInstance;
    }

    private AdSdkConfigModel() {
    }

    public AdSdkConfig getAdSdkConfig() {
        return mAdSdkConfig;
    }

    public void setAdSdkConfig(AdSdkConfig adSdkConfig) {
        this.mAdSdkConfig = adSdkConfig;
    }

    private static class InstanceHolder {
        private static AdSdkConfigModel sInstance = new AdSdkConfigModel();
    }
}
