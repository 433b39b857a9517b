/*
 * Supplies express ads for pages inserted between reading pages. loadAd fetches one express ad
 * sized to the screen width and queues every result. createView wraps a queued ad in an
 * insert-page layout whose top container shows fallback content until the express view renders and
 * replaces it. Text colours follow the reading theme, clicks and impressions are reported under
 * the requesting ad code id, and choosing a dislike reason takes the ad off the reading page.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.ui.reading.ReadingBrightnessFeature;
import com.evlerio.res.R;

import java.util.List;

public class InsertExpressAdLoader extends CachedViewAdLoader<TTNativeExpressAd> {
    private static final int cacheLimit = 6;
    private static final int batchSize = 10;
    /**
     * Tag set on every view that createView returns, so callers can identify an inserted ad page.
     */
    public static final String insertAdTag = "toutiao_express_insert";

    public InsertExpressAdLoader(@NonNull TTAdNative adLoader, @NonNull AdEventReporter statsReporter) {
        super(adLoader,statsReporter);
    }

    @Override
    View createView(final Context context, final TTNativeExpressAd ad, final String adCodeId) {
        View toutiaoView = LayoutInflater.from(context).inflate(R.layout.reading__insert_page_large_image_ad_view, null, false);

        // Colours are applied only when the context has a ReadingBrightnessFeature. The hint uses
        // the same colour at 70% opacity so it reads as secondary text.
        ReadingBrightnessFeature feature = ManagedContext.from(context).queryFeature(ReadingBrightnessFeature.class);
        if (null != feature) {
            int textColor = feature.getTextColor();
            TextView title = toutiaoView.findViewById(R.id.reading__app_ad_view__show_reward_video);
            TextView hint = toutiaoView.findViewById(R.id.reading__app_ad_view__no_ad_desc);
            title.setTextColor(textColor);
            hint.setTextColor(textColor);
            hint.setAlpha(0.7f);
        }

        RewardVideoAdHelper rewardVideoAdHelper = new RewardVideoAdHelper();
        rewardVideoAdHelper.showRewardEntry(context, toutiaoView, true, null);
        FrameLayout topContainer = toutiaoView.findViewById(R.id.reading__insert_page_opt_ad_view_large_top_view_container);
        // The fallback fills the top container until the express ad renders; if rendering fails,
        // the fallback stays in place.
        RewardVideoAdHelper.showFallbackAd(context, topContainer);
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                InsertExpressAdLoader.this.statsReporter.reportClick(adCodeId);
            }

            @Override
            public void onAdShow(View view, int type) {
                InsertExpressAdLoader.this.statsReporter.reportExpose(adCodeId);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The fallback is removed first so the rendered express view is the container's
                // only child.
                topContainer.removeAllViews();
                topContainer.addView(view);
            }
        });
        // The dislike dialog is tied to the current top activity. Only choosing a reason hides the
        // ad; cancelling or refusing leaves it shown.
        ad.setDislikeCallback(DkApp.get().getTopActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                InsertExpressAdLoader.this.updateReadingFeature(context);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }
        });
        // Download events for this ad are tracked under the same ad code id.
        ad.setDownloadListener(new AppDownloadTracker(this.statsReporter, adCodeId));
        // Rendering starts only after all listeners are attached, so the render-success callback
        // can move the view into topContainer.
        ad.render();
        toutiaoView.setTag(insertAdTag);
        return toutiaoView;
    }

    @Override
    void loadAd(final String adCodeId) {
        Context context = DkApp.get().getApplicationContext();
        // The width is the screen width in dp minus 32, read from the application context. For
        // example, 1080 px at density 3 gives 360 - 32 = 328 dp.
        int widthDp = (int) DisplayUtils.pixelsToDips(context, DisplayUtils.getScreenWidth(context)) - 32;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(widthDp, 0)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        // The request is reported before loading. Errors are counted under the reading-bottom
        // label and logged, and they leave the queue unchanged.
        statsReporter.reportRequest(adCodeId);
        adLoader.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                InsertExpressAdLoader.this.statsReporter.reportReadingBottomAd(errorCode);
                com.evlerio.core.diagnostic.DiagnosticLogger.getInstance().log(LogLevel.INFO, "tt_ad", "fetchReadingBottomExpressAd onError i: " + errorCode + " s: " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null) {
                    return;
                }
                if (list.size() > 0) {
                    statsReporter.reportFetched(adCodeId);
                    // Every returned ad is queued without filtering.
                    pendingAds.addAll(list);
                }
            }
        });
    }
}
