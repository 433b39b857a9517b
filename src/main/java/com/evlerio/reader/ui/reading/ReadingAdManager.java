/*
 * Produces and manages the ad views on the reading screen. Bottom banners pass through ad-free
 * checks and one of two show strategies, "time" or "page", and are then drawn from a lazily built
 * provider chain in a cloud-configured order. Reader ads and in-page app ads come from their own
 * lazily built chains. For in-page ads, loadFirstAd and loadAd take an AdItem from the shared
 * AdEventTracker, inflate a template-specific layout, load its images, bind its text and click
 * handlers, and tag the view with the item. App ad views are kept in viewPool so later theme
 * changes can restyle them. Counts of fills, shows and skipped installs build up in adCounter and
 * are read through the getters.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkPublic;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.common.BoundedList;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.appconfig.CloudConfig;
import com.evlerio.reader.domain.ad.AdCallbackRegistry;
import com.evlerio.reader.domain.ad.AdClickListener;
import com.evlerio.reader.domain.ad.AdDownloadClickListener;
import com.evlerio.reader.domain.ad.AdDownloadManager;
import com.evlerio.reader.domain.ad.AdEventCounter;
import com.evlerio.reader.domain.ad.AdEventTracker;
import com.evlerio.reader.domain.ad.AdFreeHelper;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.AdLauncher;
import com.evlerio.reader.domain.ad.AdPool;
import com.evlerio.reader.domain.ad.AdResourceIds;
import com.evlerio.reader.domain.ad.IntValueCallback;
import com.evlerio.reader.domain.ad.PackageUtils;
import com.evlerio.reader.domain.ad.RewardVideoAdHelper;
import com.evlerio.reader.domain.ad.ScrollIdleChecker;
import com.evlerio.reader.domain.ad.ViewClickBinder;
import com.evlerio.reader.domain.ad.action.ActivityClickAction;
import com.evlerio.reader.domain.ad.action.DefaultClickAction;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.ReaderLifecycleListener;
import com.evlerio.reader.ui.general.UrlDrawable;
import com.evlerio.res.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, binds and themes the ad views shown while reading, and keeps track of recently shown ads.
 */
public class ReadingAdManager implements ReaderLifecycleListener {
    /**
     * Caps the size of recentAds. When a new distinct item would make the list longer than this,
     * the oldest entry at index 0 is dropped.
     */
    static int MAX_AD_CACHE = 10;

    /**
     * Supplies the gating flags and the current page, and receives the page, refresh, shown and
     * book-change notifications.
     */
    private final ReadingAdHost host;
    /**
     * This one registry is shared with adGuard, the download click listeners, setAdButtonText and
     * the recordAd* methods, so they all see the same per-package state.
     */
    private final AdCallbackRegistry adRequestHelper;
    /**
     * Wraps the same registry. Its canDownload() result decides whether recordAdStart and
     * recordAdEnd touch the registry.
     */
    private final AdLauncher adGuard;
    /**
     * Supplies layout resources, view ids and button text resources for each AdItem.
     */
    private final ItemResources layoutProvider;
    private final AdEventReporter errorReporter;

    /**
     * Notified from closeAd after an ad is dismissed. It may be null, in which case no one is
     * notified.
     */
    private AdCloseListener callback;
    /**
     * The three chains below are built on first use with the context and callback of that first
     * call. Later calls reuse those providers even if they pass a different context or callback.
     */
    private AdProviderChain<View> appAdHolder;
    private AdProviderChain<Boolean> pageAdHolder;
    private AdProviderChain<View> readingAdHolder;
    /**
     * Incremented in loadAd, bindAdContent and onAdExposed, and handed to the click listeners so
     * they can count clicks and downloads.
     */
    private AdEventCounter adCounter = new AdEventCounter();
    /**
     * 最近显示的广告列表
     */
    private ArrayList<AdItem> recentAds = new ArrayList<>();

    /**
     * Does not load anything. Chains and views are created lazily by the show and get methods.
     */
    public ReadingAdManager(ReadingAdHost host, ItemResources layoutProvider) {
        this.host = host;

        // The registry must exist before the launcher, because the launcher is constructed from
        // it.
        this.adRequestHelper = new AdCallbackRegistry();
        this.adGuard = new AdLauncher(adRequestHelper);
        this.layoutProvider = layoutProvider;
        this.errorReporter = new AdEventReporter(ReaderEnv.get(), UmengManager.get(), StatisticsAgent.get());
    }

    /**
     * Restores the saved ad record into the tracker before telling the host about the new book. A
     * book without a record leaves the tracker's current state as it is.
     */
    public void onBookLoaded(Book book) {
        if (book.hasAdRecord()) {
            AdEventTracker.get().restore(book.getAdRecord());
        }
        host.onBookChanged();
    }

    public void releaseAds() {
        AdEventTracker.get().release();
    }


    /**
     * Only forwards the value to the host, where it arrives as the page number.
     */
    public void onPageChanged(int chapterIndex) {
        host.onPageChanged(chapterIndex);
    }

    public void setCallback(AdCloseListener callback) {
        this.callback = callback;
    }

    /**
     * Shared by both strategies. timeStrategy schedules a delayed show on it, pageStrategy cancels
     * that pending run, and onStart and onStop pass visibility changes to it.
     */
    private final PeriodicRunner delayTimer = new PeriodicRunner();
    /**
     * Holds app ad views returned by getAppAdView so that applyAdTheme and refreshTheme can
     * restyle them after a theme change.
     */
    private BoundedList<View> viewPool = new BoundedList<>(4);

    /**
     * Active when the cloud style is "time". It defers the banner by the configured interval
     * instead of showing it now.
     */
    private final AdShowStrategy timeStrategy = new AdShowStrategy() {
        @Override
        public boolean show(final Context context, final AdBannerCallback bannerCallback) {
            // The delay is read from the cloud config each time this runs, so a config change
            // applies to the next schedule.
            delayTimer.schedule(AppConfigManager.getInstance().getCloudConfig().bottomIntervalDuration, new Runnable() {
                @Override
                public void run() {
                    // Runs later with the context and callback captured when the run was
                    // scheduled.
                    showPageAdOnce(context, bannerCallback);
                }
            });
            // Returns true as soon as the run is scheduled, so callers learn only that a show is
            // pending, not that an ad appeared.
            return true;
        }

        @Override
        public boolean isActive() {
            // TextUtils.equals treats a null style as unequal, so a missing config value leaves
            // this strategy inactive.
            return TextUtils.equals("time", AppConfigManager.getInstance().getCloudConfig().bottomIntervalStyle);
        }
    };

    /**
     * Active when the cloud style is "page" and the reader has reached the configured page. It
     * shows the banner right away.
     */
    private final AdShowStrategy pageStrategy = new AdShowStrategy() {
        @Override
        public boolean show(Context context, AdBannerCallback bannerCallback) {
            // Drops any run still pending from timeStrategy before showing, so a timed show cannot
            // follow this immediate one.
            delayTimer.cancel();
            return showPageAdOnce(context, bannerCallback);
        }

        @Override
        public boolean isActive() {
            CloudConfig config = AppConfigManager.getInstance().getCloudConfig();
            // For example, with bottomIntervalPageCount 3, pages 0 to 2 are inactive and page 3
            // onward is active.
            return TextUtils.equals("page", config.bottomIntervalStyle)
                    && host.getCurrentPage() >= config.bottomIntervalPageCount;
        }
    };

    /**
     * The internal banner provider is registered before the external one. Which provider is tried
     * first is then decided by bottomOrder.
     */
    private boolean showPageAdOnce(Context context, AdBannerCallback bannerCallback) {
        if (pageAdHolder == null) {
            pageAdHolder = new AdProviderChain<>();
            pageAdHolder.registerProviders(
                    new InternalBannerProvider(context, this, bannerCallback),
                    new ExternalBannerProvider(bannerCallback));
        }
        CloudConfig config = AppConfigManager.getInstance().getCloudConfig();
        AdResult<Boolean> result = pageAdHolder.loadWithOrder(config.bottomOrder);
        if (result.success) {
            // The host is told only on success, so a failed load does not count as a shown ad.
            host.onAdShown();
        }
        return result.success;
    }

    /**
     * Goes through the same gating as showTimeAd but uses the page strategy.
     */
    public boolean showPageAd(Context context, AdBannerCallback bannerCallback) {
        return showAd(context, pageStrategy, bannerCallback);
    }

    public boolean showTimeAd(Context context, AdBannerCallback bannerCallback) {
        return showAd(context, timeStrategy, bannerCallback);
    }

    /**
     * The ad-free and strategy checks run first, so an inactive strategy never schedules or
     * cancels anything on delayTimer.
     */
    private boolean showAd(Context context, @NonNull AdShowStrategy strategy, AdBannerCallback bannerCallback) {
        if (shouldSkipStrategy(strategy)) {
            return false;
        }
        return strategy.show(context, bannerCallback);
    }

    /**
     * Gates getAppAdView. Unlike shouldSkipStrategy, it uses host.canShowAd() and ignores any
     * strategy.
     */
    private boolean shouldSkipAds() {
        return AdFreeHelper.isAdFree() || !host.canShowAd() || AdFreeHelper.hasAdFreeTime();
    }

    /**
     * Gates banner strategies. It uses host.isAdEnabled() and also requires the strategy itself to
     * be active.
     */
    private boolean shouldSkipStrategy(@NonNull AdShowStrategy strategy) {
        return AdFreeHelper.isAdFree() || !host.isAdEnabled() || AdFreeHelper.hasAdFreeTime() || !strategy.isActive();
    }

    /**
     * Applies no ad-free gating and sends no host notification. It returns whatever view the chain
     * produced, which may be null, ordered by bookshelfOrder.
     */
    public View getReaderAdView(Context context, AdCloseListener readerAdCallback) {
        if (readingAdHolder == null) {
            readingAdHolder = new AdProviderChain<>();
            readingAdHolder.registerProviders(
                    new InternalReaderAdProvider(context, this, readerAdCallback),
                    new ExternalReaderAdProvider(context, readerAdCallback));
        }
        CloudConfig config = AppConfigManager.getInstance().getCloudConfig();
        AdResult<View> result = readingAdHolder.loadWithOrder(config.bookshelfOrder);
        return result.value;
    }

    /**
     * Returns null when ads are suppressed. Otherwise it loads from the insert chain, restyles the
     * view for the current reading theme, and keeps it in viewPool.
     */
    public View getAppAdView(Context context) {
        if (shouldSkipAds()) {
            return null;
        }

        if (appAdHolder == null) {
            appAdHolder = new AdProviderChain<>();
            appAdHolder.registerProviders(
                    new YimiInsertProvider(context, this),
                    new ToutiaoInsertProvider(context));
        }
        // The provider order depends on the distribution channel and the ROM. See
        // getAdChannelOrder.
        AdResult<View> result = appAdHolder.loadWithOrder(getAdChannelOrder(context));
        if (result.success) {
            // onAdRefresh depends on success. The styling below depends only on a non-null view.
            host.onAdRefresh();
        }

        if (result.value != null) {
            // The ad background follows the reading theme. In vertical scroll mode the content
            // switches to wrap-content height. Other modes leave the height as inflated here;
            // refreshTheme sets MATCH_PARENT for them later.
            ReadingBrightnessFeature feature = ManagedContext.from(context).queryFeature(ReadingBrightnessFeature.class);
            View contentView = result.value.findViewById(R.id.reading__app_ad_view_constraint_layout);
            if (feature != null && contentView != null) {
                contentView.setBackground(feature.getAdBackground());
                if (feature.getPageAnimationMode() == PageAnimationMode.VSCROLL) {
                    ViewGroup.LayoutParams params = contentView.getLayoutParams();
                    if (params != null) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
        }

        if (result.value != null) {
            // The title and no-ad text use the theme color at 0.7 alpha. The summary and reward
            // button use it at full opacity, matching applyAdTheme.
            ReadingBrightnessFeature feature = ManagedContext.from(context).queryFeature(ReadingBrightnessFeature.class);
            if (feature != null) {
                TextView showVideoButton = result.value.findViewById(R.id.reading__app_ad_view__show_reward_video);
                if (showVideoButton != null) {
                    showVideoButton.setTextColor(feature.getTextColor());
                }
                TextView noAdTitle = result.value.findViewById(R.id.reading__app_ad_view__no_ad_desc);
                if (noAdTitle != null) {
                    noAdTitle.setTextColor(feature.getTextColor());
                    noAdTitle.setAlpha(0.7f);
                }
                TextView adTitle = result.value.findViewById(R.id.reading__app_ad_view__title);
                if (adTitle != null) {
                    adTitle.setTextColor(feature.getTextColor());
                    adTitle.setAlpha(0.7f);
                }

                TextView summary = result.value.findViewById(R.id.reading__app_ad_view__summary);
                if (summary != null) {
                    summary.setTextColor(feature.getTextColor());
                }
            }
            // Pooled even when no brightness feature was found, so later theme calls can still
            // style this view.
            viewPool.add(result.value);
        }

        return result.value;
    }

    /**
     * The three named store channels always get the fixed restricted order. Other channels use the
     * cloud insertOrder on MIUI and the built-in default order elsewhere.
     */
    private String[] getAdChannelOrder(Context context) {
        // These store channels always use a fixed provider order
        if (TextUtils.equals(DkPublic.getChannelName(context), "可可软件商店") ||
                TextUtils.equals(DkPublic.getChannelName(context), "vivo应用商店") ||
                TextUtils.equals(DkPublic.getChannelName(context), "华为应用市场")) {
            return AdOrderDefaults.RESTRICTED_INSERT_ORDER;
        }
        CloudConfig config = AppConfigManager.getInstance().getCloudConfig();
        if (ReaderEnv.get().onMiui()) {
            return config.insertOrder;
        } else {
            return AdOrderDefaults.DEFAULT_INSERT_ORDER;
        }
    }

    /**
     * Builds one request per slot id, in array order, all with the same priority. An empty array
     * gives an empty list, and a null array throws NullPointerException.
     */
    LinkedList<AdRequest> buildAdRequests(String[] slotIds, int priority) {
        LinkedList<AdRequest> requests = new LinkedList<>();
        for (int i = 0; i < slotIds.length; i++) {
            String slotId = slotIds[i];
            AdRequest adRequest = new AdRequest();
            adRequest.slotId = slotId;
            adRequest.priority = priority;
            // Only this exact slot id is marked loaded. In loadAd, template 6 then prefers the
            // icon over the first image for this slot.
            adRequest.loaded = TextUtils.equals(slotId, "1.115.4.2");
            requests.add(adRequest);
        }
        return requests;
    }

    /**
     * Tries the requests in list order and returns the first non-null view. It returns null for a
     * null or empty list, or when every attempt fails.
     */
    View loadFirstAd(Context context, LinkedList<AdRequest> requests, AdPool.Quota quota) {
        View adView = null;

        if (requests != null && !requests.isEmpty()) {
            for (AdRequest adRequest : requests) {
                // instanceof is false for null, so null entries in the list are skipped here.
                if (!(adRequest instanceof AdRequest)) {
                    continue;
                }

                adView = loadAd(context, adRequest, quota);
                if (adView != null) {
                    break;
                }
            }
        }
        return adView;
    }

    /**
     * Takes one ad from the pool and inflates and binds its view.
     */
    private View loadAd(Context context, AdRequest adRequestItem, AdPool.Quota quota) {
        if (adRequestItem == null) {
            return null;
        }

        // A null item means the pool had nothing for this slot, priority and quota, and the method
        // returns null without inflating.
        AdItem adItem = AdEventTracker.get().fetchAd(adRequestItem.slotId, adRequestItem.priority, quota);
        if (adItem == null) {
            return null;
        }

        View adView = null;
        try {
            adView = LayoutInflater.from(context).inflate(layoutProvider.getLayoutRes(adItem), null, false);
            // templateType chooses how images are bound. Unknown types skip image binding but
            // still get the text and click binding below.
            switch (adItem.templateType) {
                // Single image: the first image is used unless an icon exists and there is no
                // image or the request is loaded. For example, with an icon and an image and
                // loaded false the image is used; with loaded true the icon is used.
                case 6: {
                    ImageView imageView = adView.findViewById(R.id.reading__single_image_view__image);

                    final String icon = adItem.iconUrl;
                    String image = "";
                    if (adItem.images != null && !adItem.images.isEmpty()) {
                        image = adItem.images.get(0).url;
                    }
                    String url = image;
                    if (!TextUtils.isEmpty(icon) && (TextUtils.isEmpty(image) || adRequestItem.loaded)) {
                        url = icon;
                    }

                    Glide.with(context).load(url).into(imageView);
                    break;
                }
                // Large image: the first image goes into the large view. For ads with an action
                // button, the view at getRootId is hidden for link ads and shown for all others.
                case 20: {
                    if (adItem.images != null && !adItem.images.isEmpty()) {
                        ImageView imageView = adView.findViewById(R.id.reading__large_image_view__image);
                        String image = adItem.images.get(0).url;

                        Glide.with(context).load(image).into(imageView);
                    }
                    if (adView != null && adItem.hasActionButton()) {
                        if (adItem.adType == AdItem.AD_TYPE_LINK) {
                            adView.findViewById(layoutProvider.getRootId()).setVisibility(View.GONE);
                        } else {
                            adView.findViewById(layoutProvider.getRootId()).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // The large image view is preferred, falling back to the single image view. If
                // there is no logo view, the icon load also targets the single image view and
                // replaces the image request there.
                case 4: {
                    if (adItem.images != null && !adItem.images.isEmpty()) {
                        String image = adItem.images.get(0).url;
                        ImageView largeImageView = adView.findViewById(R.id.reading__large_image_view__image);
                        if (largeImageView != null) {
                            Glide.with(context).load(image).into(largeImageView);
                        } else {
                            ImageView imageView = adView.findViewById(R.id.reading__single_image_view__image);
                            if (imageView != null) {
                                Glide.with(context).load(image).into(imageView);
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(adItem.iconUrl)) {
                        ImageView logo = adView.findViewById(R.id.reading__app_ad_view__logo);
                        if (logo != null) {
                            // The icon is center-cropped, then its corners are rounded with a 9dp
                            // radius converted to pixels.
                            BitmapTransformation[] transformations = new BitmapTransformation[]
                                    {
                                            new CenterCrop(),
                                            new RoundedCorners(DisplayUtils.dip2px(context, 9f))
                                    };
                            Glide.with(context).load(adItem.iconUrl)
                                    .placeholder(R.drawable.store__store_ad_apk_fallback)
                                    .transform(transformations)
                                    .into(logo);
                        } else {
                            ImageView imageView = adView.findViewById(R.id.reading__single_image_view__image);
                            if (imageView != null) {
                                Glide.with(context).load(adItem.iconUrl).into(imageView);
                            }
                        }

                    }
                    break;
                }
                // Multi image: the three image slots are filled only when at least three images
                // exist, using UrlDrawable instead of Glide.
                case 7: {
                    if (adItem.images != null && adItem.images.size() >= 3) {
                        loadIconInto(context,
                                adView.findViewById(R.id.reading__multi_image_view__img1),
                                adItem.images.get(0).url);
                        loadIconInto(context,
                                adView.findViewById(R.id.reading__multi_image_view__img2),
                                adItem.images.get(1).url);
                        loadIconInto(context,
                                adView.findViewById(R.id.reading__multi_image_view__img3),
                                adItem.images.get(2).url);
                    }
                    if (!TextUtils.isEmpty(adItem.iconUrl)) {
                        ImageView logo = adView.findViewById(R.id.reading__app_ad_view__logo);
                        if (logo != null) {
                            BitmapTransformation[] transformations = new BitmapTransformation[]
                                    {
                                            new CenterCrop(),
                                            new RoundedCorners(DisplayUtils.dip2px(context, 9f))
                                    };
                            Glide.with(context).load(adItem.iconUrl)
                                    .placeholder(R.drawable.store__store_ad_apk_fallback)
                                    .transform(transformations)
                                    .into(logo);
                        } else {
                            ImageView imageView = adView.findViewById(R.id.reading__single_image_view__image);
                            if (imageView != null) {
                                Glide.with(context).load(adItem.iconUrl).into(imageView);
                            }
                        }
                    } else {
                        // Without an icon, the info block gets 14dp side padding, and the first
                        // image goes into the single image view when three images exist.
                        View info = adView.findViewById(R.id.reading__app_ad_view__info);
                        if (info != null) {
                            int padding = DisplayUtils.dip2px(context, 14f);
                            info.setPadding(padding, 0, padding, 0);
                        }
                        if (adItem.images != null && adItem.images.size() >= 3) {
                            loadIconInto(context,
                                    adView.findViewById(R.id.reading__single_image_view__image),
                                    adItem.images.get(0).url);
                        }
                    }

                    break;
                }
                // Video: playback starts as soon as the view is bound, before the caller attaches
                // the view anywhere.
                case 60: {
                    if (!TextUtils.isEmpty(adItem.videoUrl)) {
                        AdVideoView videoView = adView.findViewById(R.id.reading__video_view__video);
                        if (videoView != null) {
                            videoView.setVideoUrl(adItem.videoUrl);
                            videoView.play();
                        }
                    }
                    // Only a null icon is excluded here, so any non-null icon URL is passed to
                    // Glide.
                    if (adItem.iconUrl != null) {
                        ImageView logo = adView.findViewById(R.id.reading__app_ad_view__logo);
                        if (logo != null) {
                            BitmapTransformation[] transformations = new BitmapTransformation[]
                                    {
                                            new CenterCrop(),
                                            new RoundedCorners(DisplayUtils.dip2px(context, 9f))
                                    };
                            Glide.with(context).load(adItem.iconUrl)
                                    .placeholder(R.drawable.store__store_ad_apk_fallback)
                                    .transform(transformations)
                                    .into(logo);
                        } else {
                            ImageView imageView = adView.findViewById(R.id.reading__single_image_view__image);
                            if (imageView != null) {
                                Glide.with(context).load(adItem.iconUrl).into(imageView);
                            }
                        }

                    }
                    break;
                }
                default:
                    break;

            }
            if (adView != null) {
                // Binding runs before click tracking, and bindAdContent sets the view's tag last.
                bindAdContent(context, adItem, adView);
                trackAdShown(context, adItem, adView);
            }
        } catch (Throwable t) {
            // Any failure during inflating or binding is reported and yields null. The item is
            // then neither counted as a fill nor added to recentAds, and loadFirstAd moves on to
            // the next request.
            errorReporter.reportErrorWithClipboard(context, t);
            return null;
        }

        /*
            最新展示的广告添加至容器
         */
        if (adView != null) {
            // Counted once per view successfully produced, not per exposure.
            adCounter.incrementFill();
            // New items are appended and the list is trimmed to MAX_AD_CACHE. An item already
            // present is moved to the end; for example, [A, B, C] showing B again becomes [A, C,
            // B].
            if (!recentAds.contains(adItem)) {
                recentAds.add(adItem);
                if (recentAds.size() > MAX_AD_CACHE) {
                    recentAds.remove(0);
                }
            } else {
                int index = -1;
                for (AdItem ad : recentAds) {
                    // contains() above matches by equals, while this scan matches by adId. The
                    // last match wins, and if no adId matches, the list is left unchanged.
                    if (ad instanceof AdItem && ad.adId.contentEquals(adItem.adId)) {
                        index = recentAds.indexOf(ad);
                    }
                }
                if (index != -1) {
                    recentAds.remove(index);
                    recentAds.add(adItem);
                }
            }
        }
        return adView;
    }

    /**
     * Bind ad data to the inflated view (click listeners, text, etc.)
     */
    private void bindAdContent(Context context, AdItem adItem, View adView) {
        // Records whether the app is already installed. The flag drives the button text in
        // setAdButtonText and is counted here when the app is missing or the ad is not an app ad.
        if (adItem.adType == AdItem.AD_TYPE_APP) {
            if (PackageUtils.isAppInstalled(context, adItem.packageName)) {
                adItem.installed = true;
            } else {
                // These counter updates are made while holding the manager's monitor.
                synchronized (ReadingAdManager.this) {
                    adCounter.incrementUninstalledApp();
                }
                adItem.installed = false;
            }
        } else {
            synchronized (ReadingAdManager.this) {
                adCounter.incrementNonAppAd();
            }
            adItem.installed = false;
        }

        TextView title = adView.findViewById(R.id.reading__app_ad_view__title);
        String titleText;
        String summaryText;
        // Ads with a title show title and summary. Otherwise the app name becomes the title and
        // the title field, possibly empty, becomes the summary.
        if (adItem.hasTitle()) {
            titleText = adItem.getTitle();
            summaryText = adItem.getSummary();
        } else {
            titleText = adItem.getAppName();
            summaryText = adItem.getTitle();
        }
        if (!TextUtils.isEmpty(titleText)) {
            if (title != null) {
                title.setText(titleText);
                title.setVisibility(View.VISIBLE);
            }
        } else {
            if (title != null) {
                title.setVisibility(View.GONE);
            }
        }

        final TextView summaryButton = adView.findViewById(R.id.reading__app_ad_view__summary);
        if (summaryButton != null) {
            if (!TextUtils.isEmpty(summaryText)) {
                summaryButton.setVisibility(View.VISIBLE);
                summaryButton.setText(summaryText);
            } else {
                summaryButton.setVisibility(View.GONE);
            }
            // Posted so it runs after layout, when getLineCount reflects the wrapped text. A
            // single-line summary on an imageless template-6 app ad gets 10dp of top padding.
            if (6 == adItem.templateType && adItem.adType == AdItem.AD_TYPE_APP && (adItem.images == null || adItem.images.isEmpty())) {
                summaryButton.post(new Runnable() {

                    @Override
                    public void run() {
                        if (summaryButton.getLineCount() == 1) {
                            summaryButton.setPadding(0, DisplayUtils.dip2px(context, 10f), 0, 0);
                        }
                    }
                });
            }
            // Black is the default here. getAppAdView and applyAdTheme recolor the summary for the
            // reading theme afterward.
            summaryButton.setTextColor(Color.BLACK);
        }
        // The view at getRootId is used as the action button label. Template 20 also toggles its
        // visibility in loadAd.
        final TextView adButton = adView.findViewById(layoutProvider.getRootId());
        if (adButton != null) {
            setAdButtonText(adButton, adItem);
        }
        // The close button does nothing while the view is not scroll-idle. On MIUI it asks the
        // tracker first and closes unless the callback value is -1. Elsewhere it closes
        // immediately.
        View rewardButton = adView.findViewById(layoutProvider.getButtonId());
        if (rewardButton != null) {
            rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ScrollIdleChecker.isViewScrollIdle(adView)) {
                        return;
                    }
                    if (DkPublic.isMiui()) {
                        // The item is read back from the tag, which is set at the end of this
                        // method and so is present by the time the button is clicked.
                        AdResourceIds adObject = getAdFromView(adView);
                        if (adObject instanceof AdItem) {
                            AdEventTracker.get().requestClose((AdItem) adObject, new IntValueCallback() {
                                @Override
                                public void onValue(int value) {
                                    if (value != -1) {
                                        closeAd(adView);
                                    }
                                }
                            });
                        }
                    } else {
                        closeAd(adView);
                    }
                }
            });
        }
        // The tag is what getAdFromView and onAdExposed read back. It is set last, after binding
        // completes.
        adView.setTag(adItem);
    }

    /**
     * App ads not yet installed use the OK text if the registry has the package, the cancel text
     * for template 6 with images, and the title text otherwise. Installed apps use the save text,
     * link ads use the hint text, and other types keep their current text.
     */
    void setAdButtonText(TextView adButton, AdItem adItem) {
        if (adButton != null) {
            if (adItem.adType == AdItem.AD_TYPE_APP) {
                if (!adItem.installed) {
                    if (adRequestHelper.hasAd(adItem.packageName)) {
                        adButton.setText(layoutProvider.getOkTextRes());
                    } else {
                        if (adItem.templateType == 6 && adItem.images != null && !adItem.images.isEmpty()) {
                            adButton.setText(layoutProvider.getCancelTextRes());
                        } else {
                            adButton.setText(layoutProvider.getTitleRes(adItem));
                        }
                    }
                } else {
                    adButton.setText(layoutProvider.getSaveTextRes());
                }
            } else if (adItem.adType == AdItem.AD_TYPE_LINK) {
                adButton.setText(layoutProvider.getHintRes());
            }
        }

    }

    /**
     * Applies the given background and text color to every pooled view. Unlike refreshTheme, it
     * leaves layout heights alone.
     */
    public void applyAdTheme(Drawable drawable, int color) {
        for (View view : viewPool) {
            View content = view.findViewById(R.id.reading__app_ad_view_constraint_layout);
            if (content != null) {
                content.setBackground(drawable);
            }
            TextView summary = view.findViewById(R.id.reading__app_ad_view__summary);
            if (summary != null) {
                summary.setTextColor(color);
            }
            TextView reward = view.findViewById(R.id.reading__app_ad_view__show_reward_video);
            if (reward != null) {
                reward.setTextColor(color);
            }
            TextView noAdTitle = view.findViewById(R.id.reading__app_ad_view__no_ad_desc);
            if (noAdTitle != null) {
                noAdTitle.setTextColor(color);
                noAdTitle.setAlpha(0.7f);
            }
            TextView titleView = view.findViewById(R.id.reading__app_ad_view__title);
            if (titleView != null) {
                titleView.setTextColor(color);
                titleView.setAlpha(0.7f);
            }
        }
    }

    /**
     * Takes the brightness feature from each view's own context. It sets wrap-content height in
     * vertical scroll mode and MATCH_PARENT otherwise, then relayouts. Views without the feature
     * or content layout are skipped.
     */
    void refreshTheme() {
        for (View view : viewPool) {
            if (view != null) {
                View constraintLayout = view.findViewById(R.id.reading__app_ad_view_constraint_layout);
                ReadingBrightnessFeature feature = ManagedContext.from(view.getContext()).queryFeature(ReadingBrightnessFeature.class);
                if (feature != null && constraintLayout != null) {
                    constraintLayout.setBackground(feature.getAdBackground());
                    ViewGroup.LayoutParams params = constraintLayout.getLayoutParams();
                    if (params != null) {
                        if (feature.getPageAnimationMode() == PageAnimationMode.VSCROLL) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        view.requestLayout();
                    }
                }
            }
        }
    }

    /**
     * Returns false for every view.
     */
    static boolean isAdHidden(View view) {
        return false;
    }

    /**
     * INVISIBLE keeps the view's space in the layout. After marking the close, it reapplies the
     * feature's valid brightness and unlocks brightness before notifying the callback.
     */
    private void closeAd(View v) {
        v.setVisibility(View.INVISIBLE);
        AdFreeHelper.markReadingXout();

        ReadingBrightnessFeature feature = ManagedContext.from(v.getContext()).queryFeature(ReadingBrightnessFeature.class);
        if (feature != null) {
            int validLightPerPercent = feature.getValidBrightness();
            feature.applyBrightness(validLightPerPercent);
            feature.setBrightnessLocked(false);
        }
        if (callback != null) {
            callback.onAdClosed(v);
        }
    }

    /**
     * Binds the click handling of the ad view.
     */
    void trackAdShown(Context context, AdItem adItem, View view) {
        if (view == null) {
            return;
        }

        // Link ads: the container and optional ids open the ad through the current top activity.
        // Other ads: the optional ids use the default action, and the container gets the download
        // listener only on API level 20 and above.
        if (adItem.adType == AdItem.AD_TYPE_LINK) {
            AdClickListener adClickListener = new AdClickListener(adItem, view, adCounter,
                    new ActivityClickAction(DkApp.get().getTopActivity(), adItem));
            ViewClickBinder.bind(view).addViewById(layoutProvider.getContainerId()).addViewIds(layoutProvider.getOptionalIds(adItem)).applyClickListener(adClickListener);
        } else {
            AdClickListener adClickListener = new AdClickListener(adItem, view, adCounter,
                    new DefaultClickAction(context, adItem));
            ViewClickBinder.bind(view).addViewIds(layoutProvider.getOptionalIds(adItem)).applyClickListener(adClickListener);
            if (Build.VERSION.SDK_INT > 19) {
                ViewClickBinder.bind(view).addViewById(layoutProvider.getContainerId())
                        .applyClickListener(new AdDownloadClickListener(context, adItem, view, adGuard, adCounter, adRequestHelper,
                                layoutProvider));
            }

            // Cache the app's icon and name under its package name
            JSONObject json = new JSONObject();
            // A failed put is ignored, and the possibly partial JSON is still cached.
            try {
                json.put("icon", adItem.iconUrl);
                // The name follows the same rule as the title in bindAdContent: the title when
                // present, otherwise the app name.
                json.put("name", adItem.hasTitle() ? adItem.getTitle() : adItem.getAppName());
            } catch (JSONException e) {
            }
            AdDownloadManager.getInstance().cacheJson(adItem.packageName, json);
        }
        // The reward video entry is set up for every ad type, not only app ads.
        RewardVideoAdHelper helper = new RewardVideoAdHelper();
        helper.showRewardEntry(context, view, true, null);
    }

    /**
     * Does nothing when the context, view or URL is missing. It loads through UrlDrawable rather
     * than Glide.
     */
    private void loadIconInto(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        UrlDrawable drawable = new UrlDrawable(context);
        drawable.setUrl(url);
        imageView.setImageDrawable(drawable);
    }

    /**
     * The handled flag on the tagged item makes the first exposure the only one counted. Tags that
     * are not AdItem are marked handled but not counted.
     */
    public void onAdExposed(View view) {
        AdResourceIds ad = getAdFromView(view);
        if (ad != null && !ad.handled) {
            ad.handled = true;
            if (ad instanceof AdItem) {
                adCounter.incrementShow();
                AdEventTracker.get().recordExposure((AdItem) ad);
            }
        }
    }

    public int getShownCount() {
        // Each getter delegates to the matching take method on adCounter.
        return adCounter.takeShowCount();
    }

    public int getClickedCount() {
        return adCounter.takeClickCount();
    }

    public int getDownloadCount() {
        return adCounter.takeDownloadCount();
    }

    public int getUninstalledAppCount() {
        return adCounter.takeUninstalledAppCount();
    }

    public int getNonAppAdCount() {
        return adCounter.takeNonAppAdCount();
    }

    public int getFillCount() {
        return adCounter.takeFillCount();
    }

    /**
     * Returns null for a null view or for a tag that is not an AdResourceIds, such as a view not
     * bound by bindAdContent.
     */
    private AdResourceIds getAdFromView(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag();
        if (!(tag instanceof AdResourceIds)) {
            return null;
        }
        return (AdResourceIds) tag;
    }

    /**
     * The registry is changed only when adGuard does not allow downloading. Otherwise the call has
     * no effect.
     */
    public void recordAdStart(String url) {
        if (!adGuard.canDownload()) {
            adRequestHelper.removeAd(url);
        }
    }

    /**
     * Unlike recordAdStart and recordAdEnd, this always updates the registry, whatever adGuard
     * says.
     */
    public void recordAdAction(String adId) {
        adRequestHelper.dismissAd(adId);
    }

    /**
     * Mirrors recordAdStart: the URL is paused only when downloading is not allowed.
     */
    public void recordAdEnd(String url) {
        if (!adGuard.canDownload()) {
            adRequestHelper.pauseAd(url);
        }
    }

    /**
     * Forwards lifecycle visibility to delayTimer so that pending timed banner shows follow the
     * screen's visibility.
     */
    @Override
    public void onStart() {
        delayTimer.onShow();
    }

    @Override
    public void onStop() {
        delayTimer.onHide();
    }

}
