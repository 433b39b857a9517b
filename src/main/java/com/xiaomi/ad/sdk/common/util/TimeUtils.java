/*
 * Holds a shared time constant, milliseconds per second, for conversions.
 */
package com.xiaomi.ad.sdk.common.util;

public class TimeUtils {
    public static final int ONE_SECOND_IN_MS = 1000;

    private TimeUtils() {
    }
}
