/*
 * Joins key/value pairs into a query string, encoding each name and value with Uri.encode.
 */
package com.xiaomi.ad.sdk.common.util;

import android.net.Uri;

import com.xiaomi.ad.sdk.common.network.KeyValuePair;

import java.util.List;

public class URLEncodeUtils {
    private URLEncodeUtils() {
    }

    /**
     * The pairs as a URL query, for example "a=1&b=x%20y".
     */
    public static String fromParamListToString(List<KeyValuePair> params) {
        StringBuilder query = new StringBuilder();
        for (KeyValuePair pair : params) {
            // The separator goes before every pair but the first, so no & leads or trails; an
            // empty list gives "".
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(pair.getName())).append('=').append(Uri.encode(pair.getValue()));
        }
        return query.toString();
    }
}
