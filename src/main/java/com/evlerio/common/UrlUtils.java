package com.evlerio.common;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    /**
     * True for a URL with a scheme, such as http://host/path; false for a path like /a/b.
     */
    public static boolean isAbsoluteUrl(String url) {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(Uri.parse(url).getScheme());
    }
}
