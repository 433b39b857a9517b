/*
 * Null-safe check for a missing or zero-length string.
 */
package com.xiaomi.ad.common.util;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
