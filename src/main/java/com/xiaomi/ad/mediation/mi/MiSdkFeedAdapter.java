/*
 * Loads feed ads from the Xiaomi native ad SDK for the mediation layer. load asks the SDK for the
 * configured number of ads under the configured tag id; the SDK's success or failure callback then
 * continues on the shared working executor, where returned ads are wrapped as MiSdkFeedAd,
 * filtered against the block list, and reported to the base class's load listener along with a
 * load tracking event.
 */
package com.xiaomi.ad.mediation.mi;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.common.util.ExecutorUtils;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeedAdapter;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadListener;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAd;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdConfig;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdData;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class MiSdkFeedAdapter extends MMAdFeedAdapter {

    private static final String TAG = "MiSdkFeedAdapter";

    public MiSdkFeedAdapter(Context context, String appId) {
        super(context, appId);
    }

    @Override
    public void load(@NonNull AdInternalConfig adInternalConfig, @Nullable AdLoadListener<MMFeedAd> listener) {
        super.load(adInternalConfig, listener);
        MiNativeAdConfig config = new MiNativeAdConfig();
        config.tagId = adInternalConfig.tagId;

        MiNativeAdListener adListener = new MiNativeAdListener() {
            @Override
            public void onAdLoadSuccess(final List<MiNativeAdData> list) {
                // Handling moves onto the working executor instead of staying on the thread the
                // SDK calls back on.
                ExecutorUtils.WORKING_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(TAG, "onFeedAdLoad");
                        // A null or empty result is reported as error -1 and returns before any
                        // tracking call, unlike the two later outcomes.
                        if (list == null || list.isEmpty()) {
                            MLog.w(TAG, "onFeedAdLoad empty ad list");
                            notifyLoadError(new MMAdError(-1));
                            return;
                        }

                        List<MMFeedAd> adList = new ArrayList<>();
                        for (MiNativeAdData ad : list) {
                            MiSdkFeedAd feedAd = new MiSdkFeedAd(ad, mContext, mConfig);
                            adList.add(feedAd);
                        }
                        // The list is checked again because filterByBlackList is given this same
                        // list; if every ad was filtered out, the load fails with -1 and tracking
                        // records -1 as the reason.
                        filterByBlackList(adList);
                        if (!adList.isEmpty()) {
                            notifyLoadSuccess(adList);
                            trackDspLoad(adList, null);
                        } else {
                            MLog.w(TAG, "after filter, onFeedAdLoad empty ad list");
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
                        // The caller always sees -3 for an SDK failure, while the SDK's own code
                        // is kept in the log and the tracking event.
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
