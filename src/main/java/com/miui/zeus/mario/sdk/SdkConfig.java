package com.miui.zeus.mario.sdk;

/**
 * The SDK's settings. The app key, the Java system property "mario_sdk.app_key", names the app
 * that hosts the SDK (such as "XGAME" or "XK_VIDEO"); empty when it is not set.
 */
public final class SdkConfig {
    public static final String PROPERTY_APP_KEY = "mario_sdk.app_key";

    private SdkConfig() {
    }

    public static String getAppKey() {
        return System.getProperty(PROPERTY_APP_KEY, "");
    }
}
