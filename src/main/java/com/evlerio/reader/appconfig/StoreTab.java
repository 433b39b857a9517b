/*
 * Describes one store tab from server JSON. parse accepts a single entry, parseList collects the
 * valid entries from an array, and fallbackSelection supplies a built-in selection tab for when
 * nothing usable arrives. resolveUrl turns a relative url into a full one through WebServiceUrls.
 */
package com.evlerio.reader.appconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlerio.reader.R;
import com.evlerio.common.UrlUtils;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreTab {
    private static final String VIDEO_TAB_KEY = "video-1";
    private static final String SELECTION_TAB_KEY = "selection";

    private final String name;
    private final String tabKey;

    private final String url;


    private StoreTab(String name, String tabKey, String url) {
        this.name = name;
        this.tabKey = tabKey;
        this.url = url;
    }

    @Nullable
    public static StoreTab parse(@NonNull JSONObject json) {
        String name = json.optString("name");
        String tabKey = json.optString("tabKey");
        String url = json.optString("url");

        // && binds before ||, so an entry is rejected when it lacks a name, lacks a tab key, or
        // lacks a url while not being the video tab; only the video-1 tab may have an empty url.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tabKey) || TextUtils.isEmpty(url) && !TextUtils.equals(VIDEO_TAB_KEY, tabKey)) {
            return null;
        } else {
            return new StoreTab(name, tabKey, url);
        }
    }

    @NonNull
    public static List<StoreTab> parseList(@Nullable JSONArray jsonArray) {
        List<StoreTab> tabs = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                try {
                    // getJSONObject throws for an entry that is not an object; that entry is
                    // skipped and the rest of the array is still read.
                    StoreTab tab = StoreTab.parse(jsonArray.getJSONObject(i));
                    if (tab != null) {
                        tabs.add(tab);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return tabs;
    }

    static StoreTab fallbackSelection() {
        String name = DkApp.get().getString(R.string.store__store_tabs_fallback_selection);
        // A relative path, so resolveUrl sends it through WebServiceUrls.
        return new StoreTab(name, SELECTION_TAB_KEY, "/hs/market/browser/selection");
    }

    public String resolveUrl() {
        // Example: an absolute url is returned as is, while a path such as the fallback's is
        // joined by WebServiceUrls.buildUrl.
        if (UrlUtils.isAbsoluteUrl(url)) {
            return url;
        } else {
            return WebServiceUrls.get().buildUrl(url);
        }
    }

    public String getName() {
        return name;
    }

    public String getTabKey() {
        return tabKey;
    }

    public boolean isVideoTab() {
        return TextUtils.equals(VIDEO_TAB_KEY, tabKey);
    }

    public boolean isSelectionTab() {
        return TextUtils.equals(SELECTION_TAB_KEY, tabKey);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof StoreTab)) return false;

        StoreTab storeTab = (StoreTab) obj;
        // Tabs are equal only when name, tab key and url all match; StoreTabsConfig.equals depends
        // on this through List.equals.
        return TextUtils.equals(name, storeTab.name) && TextUtils.equals(tabKey, storeTab.tabKey) && TextUtils.equals(url, storeTab.url);

    }
}
