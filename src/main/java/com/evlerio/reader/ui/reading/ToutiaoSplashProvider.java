/*
 * Splash ad source under key "toutiao". It starts loading a splash ad for the container's
 * placement and returns at once. The listener later either fills the container with the ad view
 * and a bottom logo, or ends the show through ad.provider.doFinishShow. Errors and an empty load
 * wait DisplayUtils.getDelay(2) before finishing, while a timeout finishes at once.
 */
package com.evlerio.reader.ui.reading;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.evlerio.common.R;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.domain.ad.AdContainer;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;

public class ToutiaoSplashProvider extends AdProvider<Boolean> {
    private final AdContainer ad;

    public ToutiaoSplashProvider(@NonNull AdContainer ad) {
        super("toutiao");
        this.ad = ad;
    }

    @Override
    public AdResult<Boolean> getAdView() {
        ToutiaoAdManager.getInstance().loadSplashAd(ad.placement, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                DiagnosticLogger.getInstance().log(LogLevel.INFO, "tt_ad", "getSplashView onError i: " + code + " s: " + message);
                MainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ad.provider.doFinishShow();
                    }
                }, DisplayUtils.getDelay(2));
            }

            @Override
            public void onTimeout() {
                ad.provider.doFinishShow();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (null == ttSplashAd) {
                    MainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ad.provider.doFinishShow();
                        }
                    }, DisplayUtils.getDelay(2));
                    return;
                }

                // ad.container must be a FrameLayout, or this cast throws.
                FrameLayout container = (FrameLayout) ad.container;
                container.removeAllViews();
                View view = ttSplashAd.getSplashView();
                container.addView(view);

                container.setBackgroundColor(Color.WHITE);
                // Inflated with attachToRoot true after the ad view, so the logo is added last and
                // drawn over it.
                LayoutInflater.from(ad.context).inflate(R.layout.welcome__welcome_bottom_free_logo, container, true);
                // Top padding of the status bar height keeps the ad below the status bar.
                container.setPadding(0, ad.statusBarHeight, 0, 0);
            }
        }, new Runnable() {
            @Override
            public void run() {
                ad.provider.doFinishShow();
            }
        });
        // Success here means only that loading started, so a chain stops at this provider even if
        // the load later fails.
        return new AdResult<>(true);
    }
}
