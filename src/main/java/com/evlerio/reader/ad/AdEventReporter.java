/*
 * Sends ad lifecycle and diagnostic events to Umeng under one of two tags, and sends some of them
 * to the statistics agent as well. Most ad reports put one entry into a fresh map whose value is
 * the ad name or id with a miui_ or others_ prefix, chosen once in the constructor. Fetched,
 * download-start and download-success events go to the statistics agent as AdEvent2 records with
 * the unprefixed id. Validation reports key their single entry by channel name plus a key and are
 * sent under QA_VALIDATION. Splash timing is reported as half-second range labels.
 */
package com.evlerio.reader.ad;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkPublic;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdEventReporter {
    private static final String QA_AD_TAG = "QA_AD";
    private static final String QA_VALIDATION_TAG = "QA_VALIDATION";

    private final UmengManager umeng;
    private final ReaderEnv readerEnv;
    private final StatisticsAgent statistics;
    private final String platformPrefix;

    public AdEventReporter(ReaderEnv readerEnv, UmengManager umeng, StatisticsAgent statistics) {
        this.umeng = umeng;
        this.readerEnv = readerEnv;
        this.statistics = statistics;
        // The prefix is computed once here, so every report from this instance uses the same
        // platform prefix.
        platformPrefix = readerEnv.onMiui() ? "miui_" : "others_";
    }

    /**
     * 开始请求广告
     */
    public void reportRequest(String adName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("request", platformPrefix + adName);
        umeng.onEvent(QA_AD_TAG, values);
    }

    /**
     * 请求到广告结果
     */
    public void reportFetched(String adName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("fetched", platformPrefix + adName);
        umeng.onEvent(QA_AD_TAG, values);
        // The statistics record gets the bare adName, while the Umeng value carries the platform
        // prefix.
        statistics.trackAdEvent(new AdEvent2(adName, AdEvent2.fetchedType));
    }

    public void reportVideoCached(String adId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("video_cached", platformPrefix + adId);
        umeng.onEvent(QA_AD_TAG, values);
        // The same prefixed map is also sent to statistics as JSON text; for adId abc on MIUI this
        // is {"video_cached":"miui_abc"}.
        statistics.trackEvent(QA_AD_TAG, (new JSONObject(values)).toString());
    }

    public void reportClose(String adId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("close", platformPrefix + adId);
        umeng.onEvent(QA_AD_TAG, values);
        statistics.trackEvent(QA_AD_TAG, (new JSONObject(values)).toString());
    }

    public void reportVideoComplete(String adId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("video_complete", platformPrefix + adId);
        umeng.onEvent(QA_AD_TAG, values);
        statistics.trackEvent(QA_AD_TAG, (new JSONObject(values)).toString());
    }

    public void reportVideoError(String adId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("video_error", platformPrefix + adId);
        umeng.onEvent(QA_AD_TAG, values);
        statistics.trackEvent(QA_AD_TAG, (new JSONObject(values)).toString());
    }

    public void reportVideoRewardVerify(String adId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("video_reward_verify", platformPrefix + adId);
        umeng.onEvent(QA_AD_TAG, values);
        statistics.trackEvent(QA_AD_TAG, (new JSONObject(values)).toString());
    }

    public void reportVideoSkipped(String adId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("video_skipped", platformPrefix + adId);
        umeng.onEvent(QA_AD_TAG, values);
        statistics.trackEvent(QA_AD_TAG, (new JSONObject(values)).toString());
    }

    /**
     * 广告曝光接口
     */
    public void reportExpose(String adId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("expose", platformPrefix + adId);
        umeng.onEvent(QA_AD_TAG, values);
    }

    /**
     * 广告点击接口
     */
    public void reportClick(String adName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("click", platformPrefix + adName);
        umeng.onEvent(QA_AD_TAG, values);
    }

    /**
     * 广告开始下载接口
     */
    public void reportDownloadStart(String adId) {
        // Download events go only to the statistics agent and are not sent to Umeng.
        statistics.trackAdEvent(new AdEvent2(adId, AdEvent2.downloadStartType));
    }

    /**
     * 广告下载成功接口
     */
    public void reportDownloadSuccess(String adId) {
        statistics.trackAdEvent(new AdEvent2(adId, AdEvent2.downloadSuccessType));
    }

    public void reportSplashTime(long millis) {
        HashMap<String, String> values = new HashMap<>();
        // Shares the splash_time key with reportSplashTimeout, so a timeout appears as one more
        // value of the same key.
        values.put("splash_time", formatSplashTime(millis));
        umeng.onEvent(QA_AD_TAG, values);
    }

    public void reportSplashTimeout() {
        HashMap<String, String> values = new HashMap<>();
        values.put("splash_time", "timeout");
        umeng.onEvent(QA_AD_TAG, values);
    }

    public void reportErrorWithClipboard(Context context, Throwable t) {
        // The error is always reported to Umeng; the toast and clipboard copy happen only in
        // ad-exception monitor mode.
        umeng.reportError(t);
        if (readerEnv.isInAdExceptionMonitorMode()) {
            Toast.makeText(context, "广告展示错误，已复制到剪贴板", Toast.LENGTH_LONG).show();
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            StringBuilder sb = new StringBuilder();
            // The copied text is the throwable's toString followed by one stack frame per line;
            // causes are not included.
            sb.append(t.toString()).append("\n");
            for (StackTraceElement element : t.getStackTrace()) {
                sb.append(element.toString()).append("\n");
            }
            manager.setText(sb.toString());
        }
    }

    public void reportInvalidInteractionType(int interactionType) {
        reportValidation("invalid_interaction_type", interactionType);
    }

    public void reportInvalidBottomImageMode(int imageMode) {
        reportValidation("invalid_reading_bottom_image_mode", imageMode);
    }

    public void reportInvalidPageAdImageMode(int imageMode) {
        reportValidation("invalid_reading_page_ad_image_mode", imageMode);
    }

    public void reportRewardVideoError(int code) {
        reportValidation("reward_video_error", code);
    }

    public void reportSplashAdError(int code) {
        reportValidation("splash_ad_error", code);
    }

    public void reportBookshelfAdError(int code) {
        reportValidation("bookshelf_ad_error", code);
    }

    public void reportReadingBottomAd(int tag) {
        reportValidation("reading_bottom_ad", tag);
    }

    public void reportReadingPageAd(int tag) {
        reportValidation("reading_page_ad", tag);
    }

    private void reportValidation(String key, int value) {
        HashMap<String, String> values = new HashMap<>();
        // The key joins the channel name and the validation key with a double underscore, and the
        // int becomes its decimal text. For channel xyz, key splash_ad_error and code 3, the entry
        // is xyz__splash_ad_error -> "3".
        values.put(DkPublic.getChannelName(DkApp.get()) + "__" + key, "" + value);
        umeng.onEvent(QA_VALIDATION_TAG, values);
    }

    /**
     * Anything above 10000 ms gives 10+. Otherwise the whole seconds start the label and the
     * remainder picks the half. For example, 2300 ms gives 2-2.5 and 2700 ms gives 2.5-3. A
     * remainder of exactly 500 stays in the lower half, so 2500 ms gives 2-2.5. Exactly 10000 ms
     * is not above the limit and gives 10-10.5.
     */
    private String formatSplashTime(long millis) {
        int begin;
        int end;
        if (millis > TimeUnit.SECONDS.toMillis(10)) {
            return "10+";
        } else {
            begin = (int) (millis / 1000);
            int remain = (int) (millis - begin * 1000);
            if (remain > 500) {
                end = begin + 1;
                return begin + ".5" + "-" + end;
            } else {
                end = begin;
                return begin + "-" + end + ".5";
            }
        }
    }
}
