package com.xiaomi.ad.sdk.common.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * What every ad of the server has: its id, template and target (a web page or an app download),
 * the app it promotes, its icon and summary, how its landing page opens, the pass-back sent with
 * its tracking, and the monitor URLs of its views, clicks and custom clicks. Two ads are equal
 * when their ids are.
 */
public abstract class BaseAdInfo {
    private static final int TARGET_TYPE_APP_DOWNLOAD = 2;

    /**
     * How an http(s) landing page opens: in the browser, in the SDK's web page, or as the SDK
     * config says (DEFAULT).
     */
    public enum H5LandingPageHandler {
        DEFAULT, BROWSER, WEB_VIEW
    }

    @Expose
    @SerializedName("id")
    private long mId;

    @Expose
    @SerializedName("template")
    private String mTemplate;

    @Expose
    @SerializedName("targetType")
    private int mTargetType;

    @Expose
    @SerializedName("packageName")
    private String mPackageName;

    @Expose
    @SerializedName("downloadUrl")
    private String mDownloadUrl;

    @Expose
    @SerializedName("iconUrl")
    private String mIconUrl;

    @Expose
    @SerializedName("summary")
    private String mSummary;

    @Expose
    @SerializedName("landingPageHandler")
    private H5LandingPageHandler mH5LandingPageHandler;

    @Expose
    @SerializedName("ex")
    private String mAdPassBack;

    @Expose
    @SerializedName("viewMonitorUrls")
    private List<String> mViewMonitorUrls;

    @Expose
    @SerializedName("clickMonitorUrls")
    private List<String> mClickMonitorUrls;

    @Expose
    @SerializedName("customMonitorUrls")
    private List<String> mCustomMonitorUrls;

    public abstract String getDeeplinkUrl();

    public abstract String getLandingPageUrl();

    public String getTemplate() {
        return mTemplate;
    }

    public int getTargetType() {
        return mTargetType;
    }

    public boolean isAppDownloadAd() {
        return mTargetType == TARGET_TYPE_APP_DOWNLOAD;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getSummary() {
        return mSummary;
    }

    /**
     * An absent or unknown value reads as DEFAULT.
     */
    public H5LandingPageHandler getH5LandingPageHandler() {
        return mH5LandingPageHandler == null ? H5LandingPageHandler.DEFAULT : mH5LandingPageHandler;
    }

    public String getAdPassBack() {
        return mAdPassBack;
    }

    public List<String> getViewMonitorUrls() {
        return avoidNull(mViewMonitorUrls);
    }

    public List<String> getClickMonitorUrls() {
        return avoidNull(mClickMonitorUrls);
    }

    public List<String> getCustomMonitorUrls() {
        return avoidNull(mCustomMonitorUrls);
    }

    private static List<String> avoidNull(List<String> list) {
        return list == null ? Collections.<String>emptyList() : list;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseAdInfo && ((BaseAdInfo) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }
}
