/*
 * Wraps the server's bookshelf ad answer: an optional fiction id, which becomes a bookshelf deep
 * link, and the ad ids parsed by AdIdConfig.
 */
package com.evlerio.reader.appconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class BookshelfAd {
    private final static String BOOKSHELF_URL_PREFIX = "dkmiyue://bookshelf/open?book_id=";

    static final BookshelfAd EMPTY_AD = new BookshelfAd(null, AdIdConfig.EMPTY_CONFIG);

    private final String fictionId;
    private final AdIdConfig adId;

    private BookshelfAd(String fictionId, AdIdConfig adId) {
        this.fictionId = fictionId;
        this.adId = adId;
    }

    public static BookshelfAd fromJson(@NonNull JSONObject json) {
        // optString yields an empty string for a missing key, which getBookshelfUrl treats the
        // same as the null id of EMPTY_AD.
        String fictionId = json.optString("fiction_id");
        JSONObject adIdJson = json.optJSONObject("ad_id");
        AdIdConfig adIdConfig = adIdJson == null ? AdIdConfig.EMPTY_CONFIG : AdIdConfig.create(adIdJson);
        return new BookshelfAd(fictionId, adIdConfig);
    }

    public String getBookshelfUrl() {
        if (!TextUtils.isEmpty(fictionId)) {
            return BOOKSHELF_URL_PREFIX + fictionId;
        } else {
            return null;
        }
    }

    public AdIdConfig getAdId() {
        return adId;
    }
}
