package com.xiaomi.ad.sdk.common.network;

import com.xiaomi.ad.sdk.AdSdk;

/**
 * The ad server's address. The Java system property "ad_sdk.server_url" sets its base URL (ending
 * in "/"); without it the production or, under AdSdk.setUseStaging, the staging server is used.
 */
public class Servers {
    public static final String PROPERTY_SERVER_URL = "ad_sdk.server_url";
    private static final String SERVER_URL = "https://ad-server.example/";
    private static final String STAGING_SERVER_URL = "https://staging.ad-server.example/";

    private Servers() {
    }

    public static String getServerUrl(String path) {
        return System.getProperty(PROPERTY_SERVER_URL,
                AdSdk.isUseStaging() ? STAGING_SERVER_URL : SERVER_URL) + path;
    }
}
