/*
 * Builds one ad record from an ad-server JSON object and answers simple questions about it:
 * whether it has a title or an action button, whether its texts are swapped, and whether it has
 * expired. fromJson reads every field with org.json's opt methods, so a missing key gives an empty
 * string, zero or false instead of throwing. Absent arrays become empty lists. The three monitor
 * URL lists are package-private, so only code in this package can read them.
 */
package com.evlerio.reader.domain.ad;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of the app's own ad pool, as the ad server describes it: its template (the layout it is
 * shown in), texts and images, where a tap leads and the addresses its events are reported to.
 */
public class AdItem extends AdResourceIds {
    public static final int AD_TYPE_LINK = 1;
    public static final int AD_TYPE_APP = 2;
    public static final int PACKAGE_MIHOME = 1;

    public String adId;
    public int templateType;
    public int adType;
    public int actionType;
    public int packageType;
    public String title;
    public String summary;
    public String appName;
    public String iconUrl;
    public String videoUrl;
    public final List<Image> images = new ArrayList<>();
    public String packageName;
    /**
     * A link ad's page; an app ad's APK.
     */
    public String actionUrl;
    /**
     * The app's page in the app market.
     */
    public String downloadUrl;
    public String extras;
    public boolean installed;
    public boolean downloadNotified;
    final List<String> viewMonitorUrls = new ArrayList<>();
    final List<String> clickMonitorUrls = new ArrayList<>();
    final List<String> closeMonitorUrls = new ArrayList<>();
    /**
     * Set only from JSON and read through swapsTitleAndSummary.
     */
    private boolean swapTitle;
    private long expireTime;

    public static class Image {
        public final String url;

        Image(String url) {
            this.url = url;
        }
    }

    /**
     * Missing keys never throw. installed and downloadNotified are not read here and stay false on
     * a new ad.
     */
    static AdItem fromJson(JSONObject json) {
        AdItem ad = new AdItem();
        ad.adId = json.optString("id");
        ad.templateType = json.optInt("template");
        ad.adType = json.optInt("adType");
        ad.actionType = json.optInt("actionType");
        ad.packageType = json.optInt("packageType");
        ad.title = json.optString("title");
        ad.summary = json.optString("summary");
        ad.appName = json.optString("appName");
        ad.iconUrl = json.optString("iconUrl");
        ad.videoUrl = json.optString("videoUrl");
        ad.packageName = json.optString("packageName");
        ad.actionUrl = json.optString("actionUrl");
        ad.downloadUrl = json.optString("downloadUrl");
        ad.extras = json.optString("extras");
        ad.swapTitle = json.optBoolean("swapTitle");
        ad.expireTime = json.optLong("expireTime");
        // Each image URL becomes one Image, in array order. A missing or non-array imgUrls leaves
        // images empty.
        for (String url : strings(json.optJSONArray("imgUrls"))) {
            ad.images.add(new Image(url));
        }
        ad.viewMonitorUrls.addAll(strings(json.optJSONArray("viewMonitorUrls")));
        ad.clickMonitorUrls.addAll(strings(json.optJSONArray("clickMonitorUrls")));
        ad.closeMonitorUrls.addAll(strings(json.optJSONArray("closeMonitorUrls")));
        return ad;
    }

    /**
     * A null array (the key is absent, or its value is not an array) gives an empty list, so
     * callers can addAll without a null check.
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * An absent actionUrl is stored as an empty string by optString, which TextUtils.isEmpty
     * treats like null, so no button is reported.
     */
    public boolean hasActionButton() {
        return !TextUtils.isEmpty(actionUrl);
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAppName() {
        return appName;
    }

    public boolean swapsTitleAndSummary() {
        return swapTitle;
    }

    /**
     * A value of zero or less, which a missing key gives, means the ad never expires. For example,
     * expireTime 5000 counts as expired once the clock passes 5000 ms after the epoch.
     */
    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }
}
