package com.xiaomi.ad.sdk.common.util;

/**
 * Network kinds as the ad server numbers them.
 */
public enum AdNetType {
    NETWORK_NONE(0), NETWORK_WIFI(1), NETWORK_MOBILE(2);

    private final int mValue;

    AdNetType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
