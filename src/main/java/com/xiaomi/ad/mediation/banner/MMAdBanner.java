package com.xiaomi.ad.mediation.banner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdLoadAndShowAdapter;
import com.xiaomi.ad.mediation.internal.BaseAdManager;
import com.xiaomi.ad.mediation.internal.loader.AdRepository;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowInteractionListener;

/**
 * A managing class for show banner ad
 */
public class MMAdBanner extends BaseAdManager implements AdRepository.AdLoadAndShowRepositoryListener {
    private static final String TAG = "MMAdBanner";

    @Nullable
    private BannerAdInteractionListener mAdInteractionListener;

    @Nullable
    private MMAdLoadAndShowAdapter mMMAdLoadAndShowAdapter;

    public MMAdBanner(@NonNull Context context, @NonNull String placementId) {
        super(context, placementId);
    }


    /**
     * start to load banner with the config params
     *
     * @param config the config params of the banner
     * @param listener BannerAdInteractionListener of the banner, refer to {@link BannerAdInteractionListener}
     */
    public void loadAndShow(@NonNull MMAdConfig config, BannerAdInteractionListener listener) {
        MLog.d(TAG, "Start to load ad");
        // Kept so load errors reported to this manager reach the caller; with a null listener they
        // are not reported.
        mAdInteractionListener = listener;
        // A new trigger id is generated on every call, so each load-and-show request is tagged on
        // its own.
        mTriggerId = generateTriggerId();
        AdRepository.getInstance().loadAndShowAds(mContext, mTagId, "AD_TYPE_BANNER", mTriggerId, config, this, listener);
    }

    /**
     * destroy banner resource
     */
    public void destroy() {
        // Does nothing until an ad has loaded, because the adapter is only set in onAdLoaded.
        if (null != mMMAdLoadAndShowAdapter) {
            mMMAdLoadAndShowAdapter.destroy();
        }
    }

    @Override
    public void onAdLoaded(MMAdLoadAndShowAdapter mmAdLoadAndShowAdapter) {
        // Kept so that destroy can release the loaded ad.
        this.mMMAdLoadAndShowAdapter = mmAdLoadAndShowAdapter;
    }

    @Override
    public void onAdLoadError(MMAdError adError) {
        if (null != mAdInteractionListener) {
            mAdInteractionListener.onError(adError);
        }
    }

    /* ad load callback */
    public interface BannerAdInteractionListener extends AdLoadAndShowInteractionListener {
        /**
         * callback when ad is loaded successfully
         */
        void onAdLoad();
    }
}
