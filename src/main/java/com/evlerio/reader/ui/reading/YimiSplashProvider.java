/*
 * Splash ad source under key "yimi". It clears ad.container and hands it to
 * AdSdkManager.showSplash. The show ends through ad.provider.doFinishShow on skip, click,
 * dismissal or error, while onAdShow does nothing.
 */
package com.evlerio.reader.ui.reading;

import androidx.annotation.NonNull;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.evlerio.reader.domain.ad.AdContainer;
import com.evlerio.reader.domain.ad.AdSdkManager;

public class YimiSplashProvider extends AdProvider<Boolean> {
    private final AdContainer ad;

    public YimiSplashProvider(@NonNull AdContainer ad) {
        super("yimi");
        this.ad = ad;
    }

    @Override
    public AdResult<Boolean> getAdView() {
        ad.container.removeAllViews();
        AdSdkManager.getInstance().showSplash(ad.container, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdSkip() {
                ad.provider.doFinishShow();
            }

            @Override
            public void onAdClicked() {
                ad.provider.doFinishShow();
            }

            @Override
            public void onAdDismissed() {
                ad.provider.doFinishShow();
            }

            @Override
            public void onError(MMAdError mmAdError) {
                ad.provider.doFinishShow();
            }

            @Override
            public void onAdShow() {
            }
        });
        // Returned before any callback, so success means only that showing started, and a chain
        // never falls back from here.
        return new AdResult<>(true);
    }
}
