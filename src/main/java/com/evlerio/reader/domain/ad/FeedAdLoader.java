/*
 * Fetches feed ads one at a time into the shared queue and keeps only those the AdImageModeFilter
 * accepts. createView inflates the layout that FeedAdStyleResolver picks from the ad's image mode.
 * bindView then fills in the title, summary, images or video, icon and action button, and attaches
 * a download tracker for interaction type 4. It also registers click and creative views with the
 * SDK, so clicks and impressions are reported under the ad code id used for the request. The close
 * button takes the ad off the reading page through updateReadingFeature.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FeedAdLoader extends CachedViewAdLoader<TTFeedAd> {
    /**
     * Decides which loaded feed ads may enter the cache; a rejected ad is dropped and never
     * queued.
     */
    private final AdImageModeFilter filter;
    /**
     * Supplies the layout, view ids and button texts for each image mode. createView and bindView
     * look up ids from the same resolver, so those ids match the inflated layout.
     */
    private final FeedAdStyleResolver layoutResolver;

    public FeedAdLoader(@NonNull TTAdNative adLoader, @NonNull AdEventReporter statsReporter, AdImageModeFilter filter) {
        super(adLoader, statsReporter);
        this.filter = filter;
        this.layoutResolver = new FeedAdStyleResolver();
    }

    @Override
    void loadAd(final String adCodeId) {
        // Asks for one ad per request with images accepted at 640x320. If a load fails or the
        // filter rejects the ad, the next takeAd on an empty queue loads again.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        // The request is reported before loading, so it is counted even when the load later fails.
        statsReporter.reportRequest(adCodeId);
        adLoader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                // Errors go to the reading-page error counter and an info log. The queue is left
                // as it was, so obtainView keeps returning null until a later load succeeds.
                FeedAdLoader.this.statsReporter.reportReadingPageAd(errorCode);
                com.evlerio.core.diagnostic.DiagnosticLogger.getInstance().log(LogLevel.INFO, "tt_ad", "fetchPageAd onError i: " + errorCode + " s: " + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null list is ignored and no fetch is reported.
                if (list == null) {
                    return;
                }
                if (list.size() > 0) {
                    // Fetched is reported for any non-empty list, even if the filter then rejects
                    // every ad and nothing is queued.
                    statsReporter.reportFetched(adCodeId);

                    for (TTFeedAd ad : list) {
                        if (filter.isValidFeedAd(ad)) {
                            pendingAds.add(ad);
                        }
                    }
                }
            }
        });
    }

    @Override
    View createView(final Context context, final TTFeedAd ad, final String adCodeId) {
        try {
            // The layout is inflated without a parent. An unknown image mode gives layout id 0,
            // which cannot be inflated, and the resulting exception is caught below.
            View toutiaoView = LayoutInflater.from(context).inflate(layoutResolver.getLayoutId(ad), null, false);
            if (toutiaoView == null) {
                return null;
            }
            bindView(context, toutiaoView, ad, adCodeId);
            // A mode 2 layout is wrapped in a full-size FrameLayout that centres it vertically at
            // its natural height, so it does not stretch to fill the page.
            if (ad.getImageMode() == 2) {
                FrameLayout landscapeView = new FrameLayout(context);
                landscapeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                landscapeView.addView(toutiaoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                return landscapeView;
            }
            return toutiaoView;
        } catch (Throwable t) {
            this.statsReporter.reportErrorWithClipboard(context, t);
            return null;
        }
    }

    /**
     * Fills an inflated layout from the ad and registers it with the SDK. Images, click targets
     * and the action view are found by resolver ids, so the layout must be the one chosen for this
     * same ad's image mode.
     */
    private void bindView(final Context context, final View view, final TTFeedAd ad, final String adCodeId) {
        TextView title = view.findViewById(R.id.reading__app_ad_view__title);
        AdTextUtils.setText(title, ad.getTitle());
        TextView summary = view.findViewById(R.id.reading__app_ad_view__summary);
        AdTextUtils.setText(summary, ad.getDescription());
        // The close button id comes from the resolver. If the layout lacks that view,
        // bindClickListener skips it and a null close view is registered.
        View closeView = view.findViewById(layoutResolver.getButtonId());
        bindClickListener(context, ad, closeView);

        // Mode 5 puts the SDK-supplied ad view into each container instead of loading images. Each
        // container is cleared first, so the ad view is the only child.
        if (ad.getImageMode() == 5) {
            List<Integer> imgViewIds = this.layoutResolver.getImageViewIds(ad);
            for (int imgViewId : imgViewIds) {
                ViewGroup container = view.findViewById(imgViewId);
                View adView = ad.getAdView();
                container.removeAllViews();
                if (adView != null) {
                    container.addView(adView);
                }
            }
        } else {
            // Other modes pair images with image views by index, up to the shorter of the two
            // lists. For example, mode 4 has three image views, so an ad with two images fills the
            // first two and leaves the third empty.
            List<TTImage> imgList = ad.getImageList();
            if (imgList != null && !imgList.isEmpty()) {
                List<Integer> imgViewIds = layoutResolver.getImageViewIds(ad);
                for (int i = 0; i < ad.getImageList().size() && i < imgViewIds.size(); ++i) {
                    ImageView imageView = view.findViewById(imgViewIds.get(i));
                    TTImage image = ad.getImageList().get(i);
                    if (imageView != null && image != null) {
                        Glide.with(context).load(image.getImageUrl()).into(imageView);
                    }
                }
            }
        }

        // The icon loads only when the SDK reports it valid and the layout has a logo view; the
        // fallback drawable is shown as the placeholder while it loads.
        TTImage icon = ad.getIcon();
        ImageView iconView = view.findViewById(R.id.reading__app_ad_view__logo);
        if (icon != null && icon.isValid() && iconView != null) {
            Glide.with(context).load(icon.getImageUrl()).placeholder(R.drawable.store__store_ad_apk_fallback).into(iconView);
        }

        // The action view is found by the resolver's container id and treated as a TextView. It is
        // also registered as the creative view further down.
        TextView actionView = view.findViewById(layoutResolver.getContainerId());
        // Types 2 and 3 show a fixed text and type 4 shows text that follows download progress.
        // Any other type hides the action view.
        switch (ad.getInteractionType()) {
            case 2:
            case 3:
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(layoutResolver.getIdleTextFor(ad));
                break;
            case 4:
                // This tracker passes each download event to the base tracker first, then sets the
                // action text for the new state.
                final AppDownloadTracker tracker = new AppDownloadTracker(statsReporter, adCodeId) {
                    @Override
                    public void onIdle() {
                        super.onIdle();
                        if (null != actionView) {
                            actionView.setText(layoutResolver.getIdleTextFor(ad));
                        }
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        super.onDownloadActive(totalBytes, currBytes, fileName, appName);
                        if (null != actionView) {
                            actionView.setText(layoutResolver.getOkTextRes());
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        super.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                        if (null != actionView) {
                            actionView.setText(layoutResolver.getOkTextRes());
                        }
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        super.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                        if (null != actionView) {
                            actionView.setText(layoutResolver.getIdleTextFor(ad));
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        super.onInstalled(fileName, appName);
                        if (null != actionView) {
                            actionView.setText(layoutResolver.getSaveTextRes());
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        super.onDownloadFinished(totalBytes, fileName, appName);
                        if (null != actionView) {
                            actionView.setText(layoutResolver.getFinishedText());
                        }
                    }
                };
                // Stored on the view under a dedicated tag key, so the tracker remains reachable
                // from the view.
                view.setTag(R.id.toutiao_ad_listener, tracker);
                // The current top activity is given to the SDK for the download flow before the
                // listener is attached.
                ad.setActivityForDownloadApp(DkApp.get().getTopActivity());
                actionView.setVisibility(View.VISIBLE);
                ad.setDownloadListener(tracker);
                break;
            default:
                actionView.setVisibility(View.GONE);
                break;
        }

        // Click targets come from the resolver. R.id.self stands for the root view itself, which
        // mode 2 uses, and ids missing from the layout are skipped.
        List<View> clickViews = new ArrayList<>();
        Set<Integer> clickViewIds = layoutResolver.getClickViewIds(ad);
        for (Integer id : clickViewIds) {
            if (id == R.id.self) {
                clickViews.add(view);
            } else {
                View infoView = view.findViewById(id);
                if (infoView != null) {
                    clickViews.add(infoView);
                }
            }
        }
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(actionView);
        // Ordinary clicks and creative clicks are both reported as clicks, and onAdShow reports an
        // exposure, all under the requesting ad code id. The cast requires the inflated root to be
        // a ViewGroup.
        ad.registerViewForInteraction((ViewGroup) view, clickViews, creativeViews, closeView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                FeedAdLoader.this.statsReporter.reportClick(adCodeId);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                FeedAdLoader.this.statsReporter.reportClick(adCodeId);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                FeedAdLoader.this.statsReporter.reportExpose(adCodeId);
            }
        });
        RewardVideoAdHelper rewardVideoAdHelper = new RewardVideoAdHelper();
        rewardVideoAdHelper.showRewardEntry(context, view, true, null);
        // The ad itself becomes the view's default tag, separate from the keyed tracker tag.
        view.setTag(ad);
    }

    /**
     * Does nothing if the layout has no close view; otherwise a press redraws the reading page and
     * hides the inserted ad.
     */
    private void bindClickListener(final Context context, final TTNativeAd ad, View closeView) {
        if (closeView == null) {
            return;
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateReadingFeature(context);
            }
        });
    }
}
