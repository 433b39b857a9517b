/*
 * Holds the SDK-wide settings for how ad pages open: whether to use an external browser, optional
 * web view colors, and an app key and secret. Values are collected in the nested Builder and
 * copied once by the private constructor, and the built object has no setters.
 */
package com.xiaomi.ad.sdk;

import androidx.annotation.ColorInt;

public class AdSdkConfig {
    private boolean isUseBrowser;
    /**
     * ARGB color int that stays 0 unless set through the builder.
     */
    @ColorInt
    private int mWebViewBackground;
    @ColorInt
    private int mWebViewForeground;
    /**
     * True when either color setter was called, even with 0, so a color set to 0 can be told apart
     * from the unset default.
     */
    private boolean isCustomWebView;
    private String appKey;
    private String appSecret;

    private AdSdkConfig(Builder builder) {
        isUseBrowser = builder.isUseBrowser;
        mWebViewBackground = builder.mWebViewBackground;
        mWebViewForeground = builder.mWebViewForeground;
        isCustomWebView = builder.isCustomWebView;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
    }

    public int getWebViewBackground() {
        return mWebViewBackground;
    }

    public int getWebViewForeground() {
        return mWebViewForeground;
    }

    public boolean isUseBrowser() {
        return isUseBrowser;
    }

    public boolean isCustomWebView() {
        return isCustomWebView;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public static class Builder {

        private boolean isUseBrowser;
        private int mWebViewBackground;
        private int mWebViewForeground;
        private boolean isCustomWebView;
        private String appKey;
        private String appSecret;

        public Builder setUseBrowser(boolean useBrowser) {
            isUseBrowser = useBrowser;
            return this;
        }

        public Builder setWebViewBackground(@ColorInt int background) {
            this.mWebViewBackground = background;
            // Setting either color alone marks the web view as custom, and the other color keeps
            // 0.
            this.isCustomWebView = true;
            return this;
        }

        public Builder setWebViewForeground(@ColorInt int foreground) {
            this.mWebViewForeground = foreground;
            this.isCustomWebView = true;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public AdSdkConfig build() {
            return new AdSdkConfig(this);
        }
    }
}
