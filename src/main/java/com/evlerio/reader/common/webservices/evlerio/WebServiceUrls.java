package com.evlerio.reader.common.webservices.evlerio;

import android.net.Uri;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;

/**
 * The addresses of the app's web services. The base URL is the setting "web_service_url", or
 * general__web_service_url when that is not set.
 */
public class WebServiceUrls {
    public static final String PREF_BASE_URL = "web_service_url";
    private static final WebServiceUrls instance = new WebServiceUrls();

    public static WebServiceUrls get() {
        return instance;
    }

    public String getBaseUrl() {
        return ReaderEnv.get().getPrefString(ReaderEnv.PrivatePref.GLOBAL, PREF_BASE_URL,
                DkApp.get().getString(R.string.general__web_service_url));
    }

    /**
     * The URL of a path on the base URL.
     */
    public String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    public String getFirstPromptLinkUrl() {
        return getBaseUrl() + "/hs/agreement/user";
    }

    public String getSecondPromptLinkUrl() {
        return getBaseUrl() + "/hs/agreement/privacy";
    }

    /**
     * Whether ads carry the ad logo: the setting "show_ad_logo", on unless turned off.
     */
    public boolean shouldShowAdLogo() {
        return ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, "show_ad_logo", true);
    }

    /**
     * The store page that sells a chapter of the book, laid out for paged or scrolled reading.
     */
    public String buildStoreUrl(boolean previewEnabled, String bookId, String sourceId, boolean isPage) {
        return Uri.parse(buildUrl("/hs/market/reading/chapter_store")).buildUpon()
                .appendQueryParameter("book_id", bookId)
                .appendQueryParameter("source_id", sourceId)
                .appendQueryParameter("preview", previewEnabled ? "1" : "0")
                .appendQueryParameter("mode", isPage ? "page" : "scroll")
                .build().toString();
    }
}
