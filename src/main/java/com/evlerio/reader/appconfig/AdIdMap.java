/*
 * Holds one ad id per slot under fixed JSON keys and leaves storage to subclasses. parseAdId picks
 * each slot's value and calls the abstract saveAdId for values worth keeping. The getters expose
 * the fields that a subclass constructor filled.
 */
package com.evlerio.reader.appconfig;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class AdIdMap {

    /**
     * Each key is both the JSON field name read by parseAdId and the key passed to saveAdId.
     */
    static final String readingInsertKey = "reading_insert";
    static final String readingInsertExpressKey = "reading_insert_express";
    static final String readingBottomKey = "reading_bottom";
    static final String readingBottomExpressKey = "reading_bottom_express";
    static final String splashKey = "splash";
    static final String splashExpressKey = "splash_express";
    static final String bookshelfKey = "bookshelf";

    /**
     * Package-private so the subclass constructor can assign them directly through parseAdId
     * results.
     */
    String readingInsertExpress;
    String readingInsertNormal;
    String readingBottomExpress;
    String readingBottomNormal;
    String splashNormal;
    String splashExpress;
    String bookshelf;

    abstract void saveAdId(String key, String value);

    /**
     * Returns the value under key, or defaultId when the key is missing or its value is empty. Only
     * a non-empty value that differs from defaultId is passed to saveAdId, so a value equal to the
     * default stores nothing.
     */
    String parseAdId(JSONObject json, String key, String defaultId) {
        // Example with defaultId "A": {"splash":"B"} saves and returns "B"; {"splash":""} returns
        // "A" without saving; a missing key returns "A" without saving.
        String adId = json.optString(key, defaultId);
        if (TextUtils.isEmpty(adId)) {
            adId = defaultId;
        } else if (!TextUtils.equals(adId, defaultId)) {
            saveAdId(key, adId);
        }
        return adId;
    }

    public String getReadingInsertNormal() {
        return readingInsertNormal;
    }

    public String getReadingInsertExpress() {
        return readingInsertExpress;
    }

    public String getReadingBottomExpress() {
        return readingBottomExpress;
    }

    public String getReadingBottomNormal() {
        return readingBottomNormal;
    }

    public String getSplashNormal() {
        return splashNormal;
    }

    public String getSplashExpress() {
        return splashExpress;
    }

    public String getBookshelf() {
        return bookshelf;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack; this text is what AdIdConfig
        // writes to the debug log.
        return this.getClass().getSimpleName() + "{" +
                "  mReadingInsertExpress='" + readingInsertExpress + '\'' +
                ", mReadingInsertNormal='" + readingInsertNormal + '\'' +
                ", mReadingBottomExpress='" + readingBottomExpress + '\'' +
                ", mReadingBottomNormal='" + readingBottomNormal + '\'' +
                ", mSplashNormal='" + splashNormal + '\'' +
                ", mSplashExpress='" + splashExpress + '\'' +
                ", mBookshelf='" + bookshelf + '\'' +
                '}';
    }
}
