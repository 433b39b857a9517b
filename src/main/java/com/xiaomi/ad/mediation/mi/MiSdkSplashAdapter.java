/*
 * Loads and immediately shows a splash ad through the Xiaomi splash SDK. loadAndShow builds the
 * SDK config, creates the SplashAd held in mSplashAd and then requests an ad for the configured
 * position. On a successful load the ad is shown in the container from the config and load success
 * is reported on the working executor; a failed load is reported there as an error. Display events
 * from the SDK are forwarded straight to the base class's notify methods.
 */
package com.xiaomi.ad.mediation.mi;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.util.ExecutorUtils;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowInteractionListener;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowListener;
import com.xiaomi.ad.mediation.splashad.MMAdSplashAdapter;
import com.xiaomi.ad.sdk.splash.api.ISplashAdListener;
import com.xiaomi.ad.sdk.splash.api.ISplashUIListener;
import com.xiaomi.ad.sdk.splash.api.SplashAd;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;

public class MiSdkSplashAdapter extends MMAdSplashAdapter {

    private static final String TAG = "MiSdkSplashAdapter";

    /**
     * Set in loadAndShow before loadSplashAd runs, and loadSplashAd relies on it being non-null.
     */
    private SplashAd mSplashAd;

    public MiSdkSplashAdapter(Context context, String appId) {
        super(context, appId);
    }

    @Override
    public <T extends AdLoadAndShowInteractionListener> void loadAndShow(
            @NonNull AdInternalConfig adInternalConfig, @Nullable AdLoadAndShowListener listener, T interactionListener) {
        super.loadAndShow(adInternalConfig, listener, interactionListener);

        // The slogan is hidden, and the skip button goes top right. The timeout and slogan color
        // come from adInternalConfig.
        SplashConfig config = new SplashConfig.Builder()
                .setShowSlogan(false)
                .setAdTimeout(adInternalConfig.splashAdTimeOut)
                .setSkipPosition(SplashConfig.SKIP_POSITION_TOP_RIGHT)
                .setSloganColor(adInternalConfig.sloganColor)
                .build();
        mSplashAd = new SplashAd(mContext, config);
        loadSplashAd(adInternalConfig);
    }

    private void loadSplashAd(final AdInternalConfig adConfig) {
        MLog.w(TAG, "mi start load splash ad");
        mSplashAd.loadAd(adConfig.adPositionId, new ISplashAdListener() {
            @Override
            public void onSplashAdLoadSuccess() {
                // showSplash runs on the SDK callback thread before the success notification is
                // queued, so display can begin before listeners hear that the load succeeded.
                showSplash(adConfig);
                ExecutorUtils.WORKING_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoadSuccess();
                        trackDspLoad(null);
                    }
                });
            }

            @Override
            public void onSplashAdLoadFailed(final int errorCode) {
                MLog.i(TAG, "onSplashAdLoadFailed:" + errorCode);
                ExecutorUtils.WORKING_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The error carries -3 as its code and the SDK code as both strings;
                        // tracking gets -3, not the SDK code.
                        MMAdError error = new MMAdError(-3,
                                String.valueOf(errorCode), String.valueOf(errorCode));
                        notifyLoadError(error);
                        trackDspLoad(String.valueOf(-3));
                    }
                });
            }
        });
    }

    private void showSplash(AdInternalConfig adInternalConfig) {
        ViewGroup container = adInternalConfig.getSplashContainer();
        // With no container the ad cannot be shown, so an ad error -20 is raised, while load
        // success is still reported by the success path in loadSplashAd.
        if (container == null) {
            notifyAdError(new MMAdError(-20));
            return;
        }

        mSplashAd.showAd(container, new ISplashUIListener() {
            // Unlike the load callbacks, these UI events are forwarded on whatever thread the SDK
            // uses, without the working executor.
            @Override
            public void onSplashViewShown() {
                notifyAdShow();
            }

            @Override
            public void onSplashSkiped() {
                notifyAdSkip();
            }

            @Override
            public void onSplashClicked() {
                notifyAdClicked();
            }

            @Override
            public void onSplashViewDismissed() {
                notifyAdDismissed();
            }

            @Override
            public void onSplashViewShowFailed(int errorCode) {
                // Every show failure is reported as -20; the SDK's error code is not passed on.
                notifyAdError(new MMAdError(-20));
            }
        });
    }

    @Override
    public String getDspName() {
        return "xiaomi";
    }

}
