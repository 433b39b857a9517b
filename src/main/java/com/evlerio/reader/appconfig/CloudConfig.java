/*
 * Turns the cloud ad settings JSON into immutable fields. Every number is clamped into a range and
 * unknown style strings are replaced with a default, so callers can use the values without further
 * checks. DEFAULT is parsed from the config saved in ReaderEnv and is used until AppConfigManager
 * receives a newer one. JSON that fails to parse yields the same values as an empty object.
 */
package com.evlerio.reader.appconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.common.JsonUtils;
import com.evlerio.reader.ui.reading.AdOrderDefaults;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CloudConfig {
    public final static String TYPE_TIME = "time";
    public final static String TYPE_PAGE = "page";
    public final static String STYLE_EXPRESS = "express";
    public final static String STYLE_NORMAL = "normal";

    static final CloudConfig DEFAULT = parse(ReaderEnv.get().getCloudConfig());
    public final int adFirstChapter;
    public final int insertIntervalPageCount;
    public final String bottomIntervalStyle;
    public final String bottomTtStyle;
    public final String insertTtStyle;
    public final String splashTtStyle;
    public final int bottomIntervalPageCount;
    /**
     * Duration fields hold milliseconds, converted from the seconds given in the JSON.
     */
    public final long bottomIntervalDuration;
    public final long splashTimeout;
    public final long splashRestartDuration;
    public final int bookshelfFreezeThreshold;
    public final long bookshelfFreezeDuration;
    public final int insertFreezeThreshold;
    public final long insertFreezeDuration;
    public final int bottomFreezeThreshold;
    public final long bottomFreezeDuration;
    public final String[] bookshelfOrder;
    public final String[] insertOrder;
    public final String[] bottomOrder;
    public final String[] splashOrder;

    /**
     * Missing integer keys read as 0 or the given fallback and are then raised to the minimum, so
     * a missing insert_interval_page_count gives 3 and a negative ad_first_chapter gives 0.
     * Seconds are multiplied by 1000 and truncated before clamping: a splash_timeout of 10 becomes
     * 5000, 0.2 becomes 500, and a splash_restart_duration of 3600 becomes 1800000.
     */
    private CloudConfig(@NonNull JSONObject json) {
        // 第几章开始出广告？（0；1，2，3=第1，2，3章。。）
        adFirstChapter = Math.max(json.optInt("ad_first_chapter"), 0);

        // 插屏广告间隔页数（无默认值，要云端配置，从N页开始出第N+1页的广告,最少3页）
        insertIntervalPageCount = Math.max(json.optInt("insert_interval_page_count"), 3);

        // 底部广告间隔类型（time；page）
        bottomIntervalStyle = normalizeBottomStyle(json.optString("bottom_interval_style", TYPE_PAGE));

        // 读中底部表达样式（normal ; express）
        bottomTtStyle = normalizeTtStyle(json.optString("bottom_tt_style", STYLE_EXPRESS));

        // 读中插屏表达样式（normal ; express）
        insertTtStyle = normalizeTtStyle(json.optString("insert_tt_style", STYLE_EXPRESS));

        // 开屏表达样式（normal ; express）
        splashTtStyle = normalizeTtStyle(json.optString("splash_tt_style", STYLE_EXPRESS));

        // 底部广告间隔页数（最小值为3）
        bottomIntervalPageCount = Math.max(json.optInt("bottom_interval_page_count"), 3);

        // 底部广告间隔时长（单位秒，默认为60s 最小值为5s）
        bottomIntervalDuration = Math.max((long) (json.optDouble("bottom_interval_duration", 60f) * 1000), 5000L);

        // 开屏等待时长（单位秒，默认为3s，最小值为0.5s，最大值为5s）
        splashTimeout = Math.min(Math.max((long) (json.optDouble("splash_timeout", 3f) * 1000), 500L), 5000L);

        // 开屏间隔时长（单位秒，默认45，最小值为0s，最大值为30分钟）
        splashRestartDuration = Math.min(Math.max((long) (json.optDouble("splash_restart_duration", 45f) * 1000), 0L),
                TimeUnit.MINUTES.toMillis(30));

        // 书架广告para1
        bookshelfFreezeThreshold = Math.max(json.optInt("bookshelf_freeze_threshold", 3), 0);

        // 书架广告para2
        bookshelfFreezeDuration = Math.max((long) (json.optDouble("bookshelf_freeze_duration", 0f) * 1000), 0L);

        // 插屏广告para1
        insertFreezeThreshold = Math.max(json.optInt("insert_freeze_threshold", 3), 0);

        // 插屏广告para2
        insertFreezeDuration = Math.max((long) (json.optDouble("insert_freeze_duration", 180f) * 1000), 0L);

        // 底部广告para1
        bottomFreezeThreshold = Math.max(json.optInt("bottom_freeze_threshold", 3), 0);

        // 底部广告para2
        bottomFreezeDuration = Math.max((long) (json.optDouble("bottom_freeze_duration", 180f) * 1000), 0L);

        // Each order string goes to JsonUtils.parseStringArray together with a default order from
        // AdOrderDefaults; a missing key passes an empty string.
        bookshelfOrder = JsonUtils.parseStringArray(json.optString("bookshelf_order"), AdOrderDefaults.DEFAULT_BOOKSHELF_ORDER);
        insertOrder = JsonUtils.parseStringArray(json.optString("insert_order"), AdOrderDefaults.DEFAULT_INSERT_ORDER);
        bottomOrder = JsonUtils.parseStringArray(json.optString("bottom_order"), AdOrderDefaults.DEFAULT_BOTTOM_ORDER);
        splashOrder = JsonUtils.parseStringArray(json.optString("splash_order"), AdOrderDefaults.DEFAULT_SPLASH_ORDER);
    }

    public static CloudConfig parse(@NonNull JSONObject json) {
        return new CloudConfig(json);
    }

    public static CloudConfig parse(@NonNull String json) {
        try {
            // Malformed text does not reach callers as an error; it gives the same values as an
            // empty object.
            return parse(new JSONObject(json));
        } catch (Exception e) {
            return parse(new JSONObject());
        }
    }

    private String normalizeBottomStyle(String value) {
        // Matching is exact and case-sensitive, so "Time" falls back to page.
        boolean isKnown = (TextUtils.equals(TYPE_TIME, value) || (TextUtils.equals(TYPE_PAGE, value)));
        return isKnown ? value : TYPE_PAGE;
    }

    private String normalizeTtStyle(String value) {
        // Any value other than exactly normal or express, such as an empty string, becomes
        // express.
        boolean isKnown = (TextUtils.equals(STYLE_NORMAL, value) || (TextUtils.equals(STYLE_EXPRESS, value)));
        return isKnown ? value : STYLE_EXPRESS;
    }
}
