package com.xiaomi.ad.sdk.common.tracker;

public class TrackConstants {
    private static final String SPLASH_CONFIG_KEY = "splash_sdk";

    private TrackConstants() {
    }

    /**
     * The analytics config key under which splash ads are tracked.
     */
    public static String getSplashConfigKey() {
        return SPLASH_CONFIG_KEY;
    }
}
