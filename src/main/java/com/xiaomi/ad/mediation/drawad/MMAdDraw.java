package com.xiaomi.ad.mediation.drawad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.BaseAdManager;
import com.xiaomi.ad.mediation.internal.loader.AdRepository;

import java.util.List;

/**
 * Manager class of draw ad
 */
public class MMAdDraw extends BaseAdManager implements AdRepository.AdRepositoryListener<MMDrawAd> {
    private static final String TAG = "MMAdDraw";

    @Nullable
    private DrawAdListener mDrawAdListener;

    /**
     * True from the start of a load until the repository reports either success or an error.
     */
    private boolean isLoading;

    public MMAdDraw(@NonNull Context context, @NonNull String placementId) {
        super(context, placementId);
    }

    /**
     * load draw ad by MMAdConfig
     *
     * @param config   the config params of the draw ad
     * @param listener DrawAdListener of the draw ad
     */
    public void load(@NonNull MMAdConfig config, DrawAdListener listener) {
        MLog.d(TAG, "Start to load ad");
        mTriggerId = generateTriggerId();
        // Only one load runs at a time. A call made while a load is pending gets error -11 and
        // starts no request; the pending load keeps its own listener.
        if (!isLoading) {
            mDrawAdListener = listener;
            isLoading = true;
            AdRepository.getInstance().loadAds(mContext, mTagId, "AD_TYPE_DRAW", mTriggerId, config, this);
        } else {
            if (null != listener) {
                MMAdError adError = new MMAdError(-11);
                listener.onDrawAdAdLoadError(adError);
            }
        }
    }

    @Override
    public void onAdLoaded(List<MMDrawAd> drawAdList) {
        MLog.d(TAG, "on ad loaded");
        // Reset on both success and error, so a later load is accepted again.
        isLoading = false;
        if (null != mDrawAdListener) {
            mDrawAdListener.onDrawAdAdLoaded(drawAdList);
            // Cleared after one delivery, so each listener is notified at most once per load.
            mDrawAdListener = null;
        }
    }

    @Override
    public void onAdLoadError(MMAdError adError) {
        MLog.e(TAG, "on ad load error " + adError.toString());
        isLoading = false;
        if (null != mDrawAdListener) {
            mDrawAdListener.onDrawAdAdLoadError(adError);
            mDrawAdListener = null;
        }
    }

    /* ad load callback */
    public interface DrawAdListener {
        /**
         * callback when ad is loaded successfully
         *
         * @param drawAdList loaded draw ad list
         */
        void onDrawAdAdLoaded(List<MMDrawAd> drawAdList);

        /**
         * callback when ad load failed
         *
         * @param adError error info
         */
        void onDrawAdAdLoadError(MMAdError adError);
    }
}
