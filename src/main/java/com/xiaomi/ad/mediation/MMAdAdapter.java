/*
 * Base class for adapters that load ads of type T from one DSP and return them through an
 * AdLoadListener. load stores the listener, config and start time, and the helpers below read that
 * state. trackDspLoad uses the start time for latency and mConfig for placement, trigger and tag
 * IDs, so load must run before it. The notify methods deliver one outcome on WORKING_EXECUTOR and
 * then drop the listener. filterByBlackList drops items that match any word in the mediation
 * config's black list.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.util.ExecutorUtils;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.mediation.internal.BaseAd;
import com.xiaomi.ad.mediation.internal.config.MediationConfig;
import com.xiaomi.ad.mediation.internal.config.MediationConfigModel;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadListener;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadable;
import com.xiaomi.ad.mediation.internal.track.DspLoadAction;

import java.util.Iterator;
import java.util.List;

public abstract class MMAdAdapter<T extends BaseAd> extends MMAdBaseAdapter implements AdLoadable<T> {

    private static final String TAG = "MMAdAdapter";

    /**
     * Set by load and cleared after the first success or error is delivered, so later
     * notifications reach no one.
     */
    @Nullable
    protected AdLoadListener<T> mLoadListener;
    protected AdInternalConfig mConfig;
    /**
     * Wall-clock milliseconds at load; trackDspLoad measures latency from this value.
     */
    protected long mStartTime;

    public MMAdAdapter(@NonNull Context context, @NonNull String appId) {
        super(context, appId);
    }

    @Override
    public void load(@NonNull AdInternalConfig config, @Nullable AdLoadListener<T> listener) {
        mLoadListener = listener;
        mStartTime = System.currentTimeMillis();
        mConfig = config;
    }

    /**
     * Removes matching items in place, so the list must support removal through its iterator. The
     * outer loop walks the words and the inner loop walks the remaining items. An item removed for
     * one word is not checked against later words.
     */
    public void filterByBlackList(@Nullable List<? extends MMFilterable> filterableList) {
        if (filterableList == null) {
            return;
        }

        MediationConfig mediationConfig = MediationConfigModel.getInstance().getConfig();
        // With no config loaded, the list is left unchanged.
        if (mediationConfig == null) {
            return;
        }

        // 遍历黑名单
        for (String blackWord : mediationConfig.adBlackList) {
            for (Iterator<? extends MMFilterable> iterator = filterableList.iterator(); iterator.hasNext(); ) {
                MMFilterable nativeItem = iterator.next();
                if (nativeItem.matched(blackWord)) {
                    iterator.remove();
                }
            }
        }
    }

    protected void trackDspLoad(List<T> ads, String err) {
        MLog.d(TAG, "Start track action: DspLoad");
        DspLoadAction.Builder builder = new DspLoadAction.Builder(mContext);
        // Latency is the time now minus mStartTime, e.g. 1350 - 1000 = 350 ms after load.
        builder.latency(System.currentTimeMillis() - mStartTime)
            .accountType(false)
            .dsp(getDspName())
            .placementid(mConfig.adPositionId)
            .action("DSP_LOAD")
            .triggerId(mConfig.triggerId)
            .tagId(mConfig.tagId);

        // A null or empty list with a null err tracks nothing; with an err, it tracks one event
        // that carries the error code.
        if (ads == null || ads.isEmpty()) {
            if (err != null) {
                builder.errorCode(err);
                mTracker.trackAction(builder.build());
            }
        } else {
            // Adds one track record per ad, and adsCount matches the number of ads added.
            for (T ad : ads) {
                builder.dspAd(ad.generateTrackAd());
            }
            builder.adsCount(ads.size());
            mTracker.trackAction(builder.build());
        }
    }

    protected void notifyLoadSuccess(final List<T> result) {
        // The callback runs on the worker executor, not the caller's thread. mLoadListener is read
        // when the task runs, not when it is posted.
        ExecutorUtils.WORKING_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "notifyLoadSuccess: " + (mLoadListener == null));
                if (mLoadListener != null) {
                    mLoadListener.onLoaded(result);
                    // Clearing the listener means only the first of success or error reaches it; a
                    // later call finds null and only logs.
                    mLoadListener = null;
                }
            }
        });
    }

    protected void notifyLoadError(MMAdError error) {
        ExecutorUtils.WORKING_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "notifyLoadError: " + (mLoadListener == null));
                if (mLoadListener != null) {
                    mLoadListener.onError(error);
                    // As in notifyLoadSuccess, the listener is dropped after one delivery.
                    mLoadListener = null;
                }
            }
        });
    }

    @Override
    public abstract String getDspName();
}
