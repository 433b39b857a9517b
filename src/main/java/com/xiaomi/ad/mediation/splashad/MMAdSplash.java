package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.xiaomi.ad.mediation.MMAdAdapterFactory;
import com.xiaomi.ad.mediation.MMAdCombinedError;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdLoadAndShowAdapter;
import com.xiaomi.ad.mediation.MMAdSdk;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowInteractionListener;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowListener;
import com.xiaomi.ad.sdk.common.util.MLog;

import java.util.Iterator;
import java.util.UUID;

/**
 * Loads and shows a splash ad for one tag id. The DSPs registered for splash ads are asked in turn
 * until one shows an ad; when all fail, the listener gets one error that holds each DSP's error.
 */
public class MMAdSplash {
    private static final String TAG = "MMAdSplash";
    public static final String AD_TYPE_SPLASH = "AD_TYPE_SPLASH";
    /**
     * Error codes: no adapter could be made for a DSP, every DSP failed.
     */
    private static final int ERROR_NO_ADAPTER = -4;
    private static final int ERROR_NO_AD = -1;

    private final Context mContext;
    private final String mTagId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mTriggerId;

    public MMAdSplash(@NonNull Context context, @NonNull String tagId) {
        mContext = context.getApplicationContext();
        mTagId = tagId;
    }

    /**
     * Starts a new request: each splash object is created, then loaded once.
     */
    public void onCreate() {
        mTriggerId = UUID.randomUUID().toString();
    }

    public void load(@NonNull MMAdConfig config, @NonNull SplashAdInteractionListener listener) {
        MLog.d(TAG, "Start to load splash ad " + mTagId);
        AdInternalConfig internalConfig = new AdInternalConfig(mTagId, mTriggerId, config);
        loadNext(MMAdSdk.getDspNames(AD_TYPE_SPLASH).iterator(), internalConfig, listener,
                new MMAdCombinedError(ERROR_NO_AD));
    }

    private void loadNext(final Iterator<String> dspNames, final AdInternalConfig config,
                          final SplashAdInteractionListener listener, final MMAdCombinedError errors) {
        if (!dspNames.hasNext()) {
            listener.onError(errors);
            return;
        }
        MMAdLoadAndShowAdapter adapter = MMAdAdapterFactory.getInstance()
                .createLoadAndShowAdapter(mContext, dspNames.next(), AD_TYPE_SPLASH);
        if (adapter == null) {
            errors.addError(new MMAdError(ERROR_NO_ADAPTER));
            loadNext(dspNames, config, listener, errors);
            return;
        }
        adapter.loadAndShow(config, new AdLoadAndShowListener() {
            @Override
            public void onLoaded() {
                MLog.d(TAG, "Splash ad loaded");
            }

            @Override
            public void onError(final MMAdError error) {
                // Load errors come on a worker thread; the app hears of them on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errors.addError(error);
                        loadNext(dspNames, config, listener, errors);
                    }
                });
            }
        }, listener);
    }

    public interface SplashAdInteractionListener extends AdLoadAndShowInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdDismissed();
    }
}
