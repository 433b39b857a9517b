/*
 * Options for splash ads. Builder starts from defaults: a 2000 ms timeout, the slogan shown in
 * white, and skip position 0. build copies the builder's fields into a new SplashConfig. Only the
 * skip position can be changed after that. SplashAdImpl reads the timeout when it schedules its
 * load timer.
 */
package com.xiaomi.ad.sdk.splash.api;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * 开屏广告可配置项
 *
 */
public class SplashConfig {
    public static final int SKIP_POSITION_BOTTOM_RIGHT = 0; // 右下跳过按钮
    public static final int SKIP_POSITION_TOP_RIGHT = 1; // 右上跳过按钮

    private static final int DEFAULT_AD_TIMEOUT = 2000; // 默认广告超时2000ms
    private static final int DEFAULT_SLOGAN_COLOR = Color.WHITE;
    /**
     * In milliseconds. SplashAdImpl schedules its load timeout with this value, so the server
     * request and all resource downloads must finish within it.
     */
    private int mAdTimeout;
    private boolean mShowSlogan;
    /**
     * Meant to hold SKIP_POSITION_BOTTOM_RIGHT or SKIP_POSITION_TOP_RIGHT, but neither the setter
     * nor the builder checks the range.
     */
    private int mSkipPosition;
    private @ColorInt
    int mSloganColor;

    private SplashConfig(Builder builder) {
        mAdTimeout = builder.mAdTimeout;
        mShowSlogan = builder.mShowSlogan;
        mSkipPosition = builder.mSkipPosition;
        mSloganColor = builder.mSloganColor;
    }

    public int getAdTimeout() {
        return mAdTimeout;
    }

    public boolean isShowSlogan() {
        return mShowSlogan;
    }

    public int getSkipPosition() {
        return mSkipPosition;
    }

    public void setSkipPosition(int skipPosition) {
        mSkipPosition = skipPosition;
    }

    public int getSloganColor() {
        return mSloganColor;
    }

    public static final class Builder {
        private int mAdTimeout = DEFAULT_AD_TIMEOUT;
        private boolean mShowSlogan = true;
        /**
         * Left at 0, so the skip button defaults to SKIP_POSITION_BOTTOM_RIGHT.
         */
        private int mSkipPosition;
        private @ColorInt
        int mSloganColor = DEFAULT_SLOGAN_COLOR;

        /**
         * 设置广告超时
         */
        public Builder setAdTimeout(int adTimeout) {
            this.mAdTimeout = adTimeout;
            return this;
        }

        /**
         * 设置是否显示slogan
         */
        public Builder setShowSlogan(boolean showSlogan) {
            this.mShowSlogan = showSlogan;
            return this;
        }

        /**
         * 设置跳过按钮位置
         */
        public Builder setSkipPosition(int position) {
            this.mSkipPosition = position;
            return this;
        }

        /**
         * 设置slogan颜色
         */
        public Builder setSloganColor(@ColorInt int color) {
            this.mSloganColor = color;
            return this;
        }

        /**
         * Each call makes a new SplashConfig from the builder's current values. Setter calls made
         * on the builder afterwards do not reach configs already built.
         */
        public SplashConfig build() {
            return new SplashConfig(this);
        }
    }

}
