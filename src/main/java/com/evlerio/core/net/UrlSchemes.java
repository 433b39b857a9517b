package com.evlerio.core.net;

import android.net.Uri;

public class UrlSchemes {

    /**
     * Whether the URL's scheme is one of the given ones, ignoring case; false for a URL without
     * a scheme.
     */
    public static boolean matchesScheme(String url, String... schemes) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        for (String s : schemes) {
            if (s.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }
}
