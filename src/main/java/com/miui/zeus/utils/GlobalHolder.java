package com.miui.zeus.utils;

/**
 * The SDK's global switches, the Java system properties "mario_sdk.staging" (the staging servers)
 * and "mario_sdk.debug" (web contents debugging); both are off unless set to "true".
 */
public final class GlobalHolder {
    public static final String PROPERTY_STAGING = "mario_sdk.staging";
    public static final String PROPERTY_DEBUG = "mario_sdk.debug";

    private GlobalHolder() {
    }

    public static boolean isStagingOn() {
        return Boolean.getBoolean(PROPERTY_STAGING);
    }

    public static boolean isDebugOn() {
        return Boolean.getBoolean(PROPERTY_DEBUG);
    }
}
