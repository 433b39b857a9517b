/*
 * Loads native ads for one tag by passing a request to the shared AdRepository and relaying its
 * result to the caller's listener. Each load stores the listener, marks loading and takes a fresh
 * trigger id from BaseAdManager before the repository call. The repository then calls back
 * onAdLoaded or onAdLoadError on this object.
 */
package com.xiaomi.ad.mediation.nativead;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.BaseAdManager;
import com.xiaomi.ad.mediation.internal.loader.AdRepository;

import java.util.List;

public class MMAdNative extends BaseAdManager implements AdRepository.AdRepositoryListener<MMNativeAd> {
    private boolean isLoading;
    @Nullable
    private NativeAdListener mListener;

    public MMAdNative(@NonNull Context context, @NonNull String tagId) {
        super(context, tagId);
    }

    public void load(@NonNull MMAdConfig request, @Nullable NativeAdListener listener) {
        // A second load before the first result arrives replaces the listener, so only the latest
        // listener hears whichever result comes first.
        this.mListener = listener;
        isLoading = true;
        mTriggerId = generateTriggerId();

        AdRepository.getInstance()
            .loadAds(mContext, mTagId, "AD_TYPE_NATIVE", mTriggerId, request, this);
    }

    @Override
    public void onAdLoaded(List<MMNativeAd> response) {
        isLoading = false;
        if (mListener != null) {
            mListener.onNativeAdLoaded(response);
            // Clearing the listener delivers a result at most once; a later callback finds it null
            // and is dropped.
            mListener = null;
        }
    }

    @Override
    public void onAdLoadError(MMAdError error) {
        isLoading = false;
        if (mListener != null) {
            mListener.onNativeAdLoadError(error);
            mListener = null;
        }
    }

    public interface NativeAdListener {
        void onNativeAdLoaded(List<MMNativeAd> response);

        void onNativeAdLoadError(MMAdError error);
    }
}
