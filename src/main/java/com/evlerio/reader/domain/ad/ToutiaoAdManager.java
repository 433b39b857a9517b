/*
 * Singleton front for the ad SDK that initialises it, holds the slot ids and hands out splash,
 * reading insert, reading bottom, bookshelf feed and reward video ads. init must run before
 * getInstance, and every public ad method returns early while ads are disabled. For splash, insert
 * and bottom ads, a cloud-config style string picks an express or a normal loader, and the loader
 * is rebuilt only when the style changes. Bookshelf feed ads are fetched in batches into a queue
 * and taken one per view. Slot ids come from BookshelfAd values delivered through onChanged.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evlerio.core.R;
import com.evlerio.core.app.Singleton;
import com.evlerio.core.app.SingletonHolder;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.appconfig.AdIdConfig;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.appconfig.BookshelfAd;
import com.evlerio.reader.domain.bookshelf.BookshelfPreferences;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.reading.AdBannerCallback;
import com.evlerio.reader.ui.reading.AdCloseListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToutiaoAdManager implements Observer, Singleton {
    private static final String appId = "YOUR_TOUTIAO_APP_ID";
    /**
     * Starts as the empty config until updateConfig receives a non-null BookshelfAd. A null config
     * afterwards keeps the previous ids.
     */
    private AdIdConfig adSlots = AdIdConfig.EMPTY_CONFIG;
    /**
     * Whenever this is true, enableAds has already created adNative. That is what lets the ad
     * methods below use adNative after their enabled check.
     */
    private boolean enabled = false;
    private Context appContext;
    /**
     * Prevents a second SDK init. Once this is true, disabling and re-enabling ads only flips
     * enabled.
     */
    private boolean sdkInitialized = false;
    private TTAdNative adNative;
    private final Queue<TTFeedAd> feedAdQueue;
    /**
     * Iteration in onFeedAdLoad walks a snapshot, so a listener added or removed at the same time
     * doesn't disturb it.
     */
    private CopyOnWriteArrayList<AdFeedListener> listeners = new CopyOnWriteArrayList<>();
    private final AdEventReporter statistics;
    private final AdImageModeFilter imageModeFilter;
    private SplashAdLoader splashLoader;
    private CachedViewAdLoader bannerLoader;
    private CachedAdLoader interstitialLoader;
    private static final SingletonHolder<ToutiaoAdManager> instanceHolder = new SingletonHolder<>();

    public interface RewardVideoCallback {
        void onAdUnavailable();

        void onAdError();

        void onRewarded();

        void onAdClosed();
    }

    @Override
    public void onChanged(@Nullable Object obj) {
        // The observed value is cast to BookshelfAd, so only BookshelfAd values are expected here.
        updateConfig((BookshelfAd) obj);
    }

    private ToutiaoAdManager(Context context, boolean enabled) {
        this.appContext = context;
        // enableAds needs only appContext, which is set just above. The queue and reporter are not
        // touched by it.
        enableAds(enabled);
        this.feedAdQueue = new LinkedList<>();
        this.statistics = new AdEventReporter(ReaderEnv.get(), UmengManager.get(),
            StatisticsAgent.getInstance());
        this.imageModeFilter = new AdImageModeFilter(this.statistics);
    }

    public static void init(Context context, boolean enabled) {
        instanceHolder.set(new ToutiaoAdManager(context, enabled));
    }

    public static ToutiaoAdManager getInstance() {
        return instanceHolder.get();
    }

    public void enableAds(boolean enabled) {
        this.enabled = enabled;
        // Example: on a fresh instance, enableAds(false) returns here and enableAds(true) then
        // initialises the SDK. A later enableAds(true) also returns here because sdkInitialized is
        // set.
        if (!this.enabled || this.sdkInitialized) {
            return;
        }
        TTAdSdk.init(this.appContext, new TTAdConfig.Builder().appId(appId).useTextureView(true)
            .appName(DkApp.get().getAppName()).titleBarTheme(1).allowShowNotify(true).
                allowShowPageWhenScreenLock(true).directDownloadNetworkType(4).supportMultiProcess(false).build());
        this.adNative = TTAdSdk.getAdManager().createAdNative(this.appContext);
        this.sdkInitialized = true;
    }

    public boolean isAdView(View view) {
        if (view == null) {
            return false;
        }
        Object tag = view.getTag();
        // A view counts as an ad view when its tag is a feed ad in image mode 3, 4 or 5, or is the
        // insert express loader's tag string. Any other tag, or none, gives false.
        if (tag instanceof TTFeedAd) {
            int imageMode = ((TTFeedAd) tag).getImageMode();
            return imageMode == 3 || imageMode == 4 || imageMode == 5;
        }
        if (tag instanceof String) {
            return TextUtils.equals(InsertExpressAdLoader.insertAdTag, (String) tag);
        }
        return false;
    }

    public void loadSplashAd(String placement, TTAdNative.SplashAdListener listener, Runnable finishCallback) {
        String adSlot;
        // When disabled, the finish callback runs at once, so the caller's splash flow still
        // continues.
        if (!this.enabled) {
            finishCallback.run();
            return;
        }
        if (TextUtils.equals(AppConfigManager.getInstance().getCloudConfig().splashTtStyle, "express")) {
            // The loader is replaced only when its type doesn't match the current style. While the
            // style stays the same, the same loader instance is reused across calls.
            if (!(this.splashLoader instanceof FullScreenAdLoader)) {
                this.splashLoader = new FullScreenAdLoader(this.adNative, this.statistics);
            }
            adSlot=this.adSlots.getSplashExpress();
        } else {
            if (!(this.splashLoader instanceof ToutiaoSplashAdLoader)) {
                this.splashLoader = new ToutiaoSplashAdLoader(this.adNative, this.statistics);
            }
            adSlot=this.adSlots.getSplashNormal();
        }
        this.splashLoader.loadSplash(adSlot,
            (int) AppConfigManager.getInstance().getCloudConfig().splashTimeout, placement, listener, finishCallback);
    }

    public View createBannerView(Context context) {
        String adSlot;
        if (!this.enabled) {
            // When disabled, this returns null before any loader is created.
            return null;
        }
        if (TextUtils.equals(AppConfigManager.getInstance().getCloudConfig().insertTtStyle, "express")) {
            if (!(this.bannerLoader instanceof InsertExpressAdLoader)) {
                this.bannerLoader = new InsertExpressAdLoader(this.adNative, this.statistics);
            }
            adSlot=this.adSlots.getReadingInsertExpress();
        } else {
            if (!(this.bannerLoader instanceof FeedAdLoader)) {
                this.bannerLoader = new FeedAdLoader(this.adNative, this.statistics, this.imageModeFilter);
            }
            adSlot=this.adSlots.getReadingInsertNormal();
        }
        return this.bannerLoader.obtainView(context, adSlot);
    }

    public View createFeedAdView(Context context, AdCloseListener callback) {
        int layoutId;
        if (!this.enabled) {
            return null;
        }
        // Nothing queued yet: request a batch and show nothing this time.
        if (this.feedAdQueue.size() == 0) {
            loadFeedAds();
            return null;
        }
        // poll removes the ad from the queue, so each fetched ad backs at most one view.
        TTFeedAd feedAd = this.feedAdQueue.poll();
        if (BookshelfPreferences.getInstance().isInlineLayout()) {
            layoutId = R.layout.bookshelf__toutiao_inline_item_view;
        } else {
            layoutId = R.layout.bookshelf__toutiao_bottom_view;
        }
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context)
            .inflate(layoutId, null, false);
        bindFeedAd(context, adView, feedAd, callback);
        return adView;
    }

    private void bindFeedAd(Context context, ViewGroup adView, TTFeedAd feedAd,
        AdCloseListener callback) {
        // Both bookshelf layouts must contain the logo, title, summary, SDK logo and close ids
        // looked up here.
        ImageView imageView = (ImageView) adView.findViewById(R.id.bookshelf__inline_item_view__logo);
        ((ImageView) adView.findViewById(R.id.bookshelf__toutiao_ad__logo))
            .setVisibility(WebServiceUrls.get().shouldShowAdLogo() ? View.VISIBLE : View.GONE);
        Glide.with(context).load(feedAd.getIcon().getImageUrl()).into(imageView);
        AdTextUtils.setText((TextView) adView.findViewById(R.id.bookshelf__inline_item_view__title), feedAd.getTitle());
        AdTextUtils.setText((TextView) adView.findViewById(R.id.bookshelf__inline_item_view__summary),
            feedAd.getDescription());
        List<View> clickViews = new LinkedList<>();
        // The whole ad view is the only click target, and the same list is passed as both the
        // click and the creative-click views.
        clickViews.add(adView);
        View closeView = adView.findViewById(R.id.bookshelf__inline_item_view__close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null callback is allowed, in which case the close tap does nothing.
                if (callback != null) {
                    callback.onAdClosed(null);
                }
            }
        });
        feedAd.registerViewForInteraction(adView, clickViews, clickViews, closeView,
            new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd nativeAd) {
                    // Clicks and shows are reported against the bookshelf slot id as it is when
                    // the event fires, which may differ from the id used to fetch the ad after an
                    // updateConfig.
                    ToutiaoAdManager.this.statistics.reportClick(ToutiaoAdManager.this.adSlots.getBookshelf());
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                }

                @Override
                public void onAdShow(TTNativeAd nativeAd) {
                    ToutiaoAdManager.this.statistics.reportExpose(ToutiaoAdManager.this.adSlots.getBookshelf());
                }
            });
    }

    public boolean showInterstitial(AdBannerCallback callback) {
        String adSlot;
        if (!this.enabled) {
            return false;
        }
        if (TextUtils.equals(AppConfigManager.getInstance().getCloudConfig().bottomTtStyle, "express")) {
            if (!(this.interstitialLoader instanceof ReadingBottomExpressAdLoader)) {
                this.interstitialLoader = new ReadingBottomExpressAdLoader(this.adNative, this.statistics);
            }
            adSlot=this.adSlots.getReadingBottomExpress();
        } else {
            if (!(this.interstitialLoader instanceof NativeAdLoader)) {
                this.interstitialLoader = new NativeAdLoader(this.adNative, this.statistics, this.imageModeFilter);
            }
            adSlot=this.adSlots.getReadingBottomNormal();
        }
        return this.interstitialLoader.requestAd(callback, adSlot);
    }

    private void loadFeedAds() {
        // Each request asks the bookshelf slot for two ads at 640 by 320, with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.adSlots.getBookshelf()).setSupportDeepLink(true)
            .setImageAcceptedSize(640, 320).setAdCount(2).build();
        this.statistics.reportRequest(this.adSlots.getBookshelf());
        this.adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                ToutiaoAdManager.this.statistics.reportBookshelfAdError(code);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Example: the queue is empty, two ads arrive, and one passes isValidInlineAd; the
                // size goes from 0 to 1 and each listener's onFeedAdReady runs. If the queue
                // already held an ad, no listener is told.
                int oldQueueSize = ToutiaoAdManager.this.feedAdQueue.size();
                // A null or empty result adds nothing and skips the fetched report.
                if (ads != null && ads.size() > 0) {
                    ToutiaoAdManager.this.statistics.reportFetched(ToutiaoAdManager.this.adSlots.getBookshelf());
                    for (TTFeedAd feedAd : ads) {
                        if (ToutiaoAdManager.this.imageModeFilter.isValidInlineAd(feedAd)) {
                            ToutiaoAdManager.this.feedAdQueue.add(feedAd);
                        }
                    }
                }
                if (oldQueueSize == 0 && ToutiaoAdManager.this.feedAdQueue.size() > 0) {
                    for (AdFeedListener listener : ToutiaoAdManager.this.listeners) {
                        listener.onFeedAdReady();
                    }
                }
            }
        });
    }

    public void addFeedListener(AdFeedListener listener) {
        // The same listener added twice is kept once, so it receives one onFeedAdReady per refill.
        this.listeners.addIfAbsent(listener);
    }

    public void removeFeedListener(AdFeedListener listener) {
        this.listeners.remove(listener);
    }

    public void loadRewardVideo(String codeId, String rewardName, int ruleAmount,
        @NonNull RewardVideoCallback callback) {
        if (!this.enabled) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920).setRewardName(rewardName).setRewardAmount(ruleAmount)
            .setUserID("").setOrientation(1).build();
        this.statistics.reportRequest(codeId);
        this.adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                ToutiaoAdManager.this.statistics.reportRewardVideoError(code);
                callback.onAdError();
            }

            @Override
            public void onRewardVideoCached() {
                ToutiaoAdManager.this.statistics.reportVideoCached(codeId);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                // A null ad ends with onAdUnavailable, with no fetched report.
                if (rewardVideoAd == null) {
                    callback.onAdUnavailable();
                    return;
                }
                ToutiaoAdManager.this.statistics.reportFetched(codeId);
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        ToutiaoAdManager.this.statistics.reportExpose(codeId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        ToutiaoAdManager.this.statistics.reportClick(codeId);
                    }

                    @Override
                    public void onAdClose() {
                        ToutiaoAdManager.this.statistics.reportClose(codeId);
                        callback.onAdClosed();
                    }

                    // The callback may see onRewarded and then onAdClosed, or onAdError from
                    // either a load error or a playback error.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // A reward that the ad network failed to verify is neither counted nor
                        // granted.
                        if (!rewardVerify) {
                            return;
                        }
                        ToutiaoAdManager.this.statistics.reportVideoRewardVerify(codeId);
                        callback.onRewarded();
                    }

                    @Override
                    public void onSkippedVideo() {
                        ToutiaoAdManager.this.statistics.reportVideoSkipped(codeId);
                    }

                    @Override
                    public void onVideoComplete() {
                        ToutiaoAdManager.this.statistics.reportVideoComplete(codeId);
                    }

                    @Override
                    public void onVideoError() {
                        ToutiaoAdManager.this.statistics.reportVideoError(codeId);
                        callback.onAdError();
                    }
                });
                // Showing is posted to the main thread and uses whichever activity is on top when
                // the post runs.
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardVideoAd.showRewardVideoAd(DkApp.get().getTopActivity());
                    }
                });
            }
        });
    }

    public void updateConfig(@Nullable BookshelfAd config) {
        // A null config leaves the current slot ids in place.
        if (config != null) {
            this.adSlots = config.getAdId();
        }
    }
}
