/*
 * Returns the given set, or an immutable empty set in place of null.
 */
package com.xiaomi.ad.sdk.common.util;

import java.util.Collections;
import java.util.Set;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> Set<T> avoidNull(Set<T> set) {
        return set == null ? Collections.<T>emptySet() : set;
    }
}
