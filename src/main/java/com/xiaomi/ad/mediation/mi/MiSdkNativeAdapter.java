/*
 * Loads native ads from the Xiaomi native ad SDK for the mediation layer. load starts an SDK
 * request for the configured number of ads, and both SDK callbacks continue on the shared working
 * executor: returned ads are wrapped as MiSdkNativeAd, filtered against the block list and handed
 * to the base class's load listener, while failures are reported as errors. Each outcome after a
 * non-empty result, and each SDK failure, is also recorded with trackDspLoad.
 */
package com.xiaomi.ad.mediation.mi;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.common.util.ExecutorUtils;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadListener;
import com.xiaomi.ad.mediation.nativead.MMAdNativeAdapter;
import com.xiaomi.ad.mediation.nativead.MMNativeAd;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAd;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdConfig;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdData;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class MiSdkNativeAdapter extends MMAdNativeAdapter {

    private static final String TAG = "MiSdkNativeAdapter";

    public MiSdkNativeAdapter(Context context, String appId) {
        super(context, appId);
    }

    @Override
    public void load(@NonNull AdInternalConfig adInternalConfig, @Nullable AdLoadListener<MMNativeAd> listener) {
        super.load(adInternalConfig, listener);
        // The SDK config is passed to MiNativeAd as constructed here, with no fields set.
        MiNativeAdConfig config = new MiNativeAdConfig();

        MiNativeAdListener adListener = new MiNativeAdListener() {
            @Override
            public void onAdLoadSuccess(final List<MiNativeAdData> list) {
                ExecutorUtils.WORKING_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(TAG, "onNativeAdLoad");
                        // A null or empty list fails with -1 and returns without a tracking call.
                        if (list == null || list.isEmpty()) {
                            MLog.w(TAG, "onNativeAdLoad empty ad list");
                            notifyLoadError(new MMAdError(-1));
                            return;
                        }

                        List<MMNativeAd> adList = new ArrayList<>();
                        for (MiNativeAdData ad : list) {
                            MiSdkNativeAd nativeAd = new MiSdkNativeAd(ad, mContext, mConfig);
                            adList.add(nativeAd);
                        }

                        // The emptiness check is repeated on the same list after
                        // filterByBlackList; when nothing is left, the load fails with -1 and
                        // tracking records -1 as the reason.
                        filterByBlackList(adList);
                        if (!adList.isEmpty()) {
                            notifyLoadSuccess(adList);
                            trackDspLoad(adList, null);
                        } else {
                            MLog.w(TAG, "after filter, onNativeAdLoad empty ad list");
                            notifyLoadError(new MMAdError(-1));
                            trackDspLoad(null, String.valueOf(-1));
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailed(final int error) {
                ExecutorUtils.WORKING_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        MLog.w(TAG, "onError [" + error + "] ");
                        // The caller gets -3 for any SDK failure; the SDK's own error code
                        // survives only in the log and the tracking event.
                        notifyLoadError(new MMAdError(-3));
                        trackDspLoad(null, String.valueOf(error));
                    }
                });
            }
        };

        MiNativeAd miNativeAd = new MiNativeAd(mContext, config, adListener);
        miNativeAd.loadAd(adInternalConfig.adCount);
    }

    @Override
    public String getDspName() {
        return "xiaomi";
    }

}
