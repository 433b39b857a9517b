package com.evlerio.reader.ui.reading;

import com.evlerio.reader.domain.ad.ToutiaoAdManager;

/**
 * Bottom banner provider under key "toutiao": a Toutiao ad shown in the banner.
 */
class ExternalBannerProvider extends AdProvider<Boolean> {
    private final AdBannerCallback bannerCallback;

    ExternalBannerProvider(AdBannerCallback bannerCallback) {
        super("toutiao");
        this.bannerCallback = bannerCallback;
    }

    @Override
    public AdResult<Boolean> getAdView() {
        return new AdResult<>(ToutiaoAdManager.getInstance().showInterstitial(bannerCallback));
    }
}
