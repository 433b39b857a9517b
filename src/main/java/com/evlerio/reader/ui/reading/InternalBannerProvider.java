/*
 * Fetches the next ad for its slot from the app's own pool and has the banner callback show it as
 * a text ad. It then reports the shown view to the reading ad manager. The result is true only
 * when the pool gave an ad.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;

import com.evlerio.reader.domain.ad.AdEventTracker;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.AdPool;

/**
 * Bottom banner provider under key "yimi": the next ad of the app's own pool, shown as a text ad.
 */
class InternalBannerProvider extends AdProvider<Boolean> {
    static final String SLOT_ID = "1.115.2.1";
    private final Context context;
    private final ReadingAdManager adManager;
    private final AdBannerCallback bannerCallback;
    /**
     * Kept for the provider's life, so every fetch passes the same quota object.
     */
    private final AdPool.Quota quota = new AdPool.Quota();

    InternalBannerProvider(Context context, ReadingAdManager adManager, AdBannerCallback bannerCallback) {
        super("yimi");
        this.context = context;
        this.adManager = adManager;
        this.bannerCallback = bannerCallback;
    }

    @Override
    public AdResult<Boolean> getAdView() {
        AdItem ad = AdEventTracker.get().fetchAd(SLOT_ID, Integer.MAX_VALUE, quota);
        if (ad == null) {
            return new AdResult<>(false);
        }
        // The ad is shown first because tracking and exposure need the view the banner returns.
        View view = bannerCallback.showTextAd(ad);
        adManager.trackAdShown(context, ad, view);
        adManager.onAdExposed(view);
        return new AdResult<>(true);
    }
}
