/*
 * Base class for DSP adapters that load and show an ad in one step. loadAndShow stores the
 * listener, config and start time. trackDspLoad and trackInteraction read mConfig, so loadAndShow
 * must run first. Unlike MMAdAdapter, the notify methods call the listener directly on the
 * caller's thread. Each notify method clears the listener, so only the first outcome is reported.
 * filterByBlackList follows the same in-place removal rules as MMAdAdapter's.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.common.util.StringUtils;
import com.xiaomi.ad.mediation.internal.config.MediationConfig;
import com.xiaomi.ad.mediation.internal.config.MediationConfigModel;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowInteractionListener;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowListener;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowable;
import com.xiaomi.ad.mediation.internal.track.DspLoadAction;
import com.xiaomi.ad.mediation.internal.track.InteractionAction;
import com.xiaomi.analytics.Action;

import java.util.Iterator;
import java.util.List;

public abstract class MMAdLoadAndShowAdapter extends MMAdBaseAdapter implements AdLoadAndShowable {
    private static final String TAG = "MMAdLoadAndShowAdapter";

    @Nullable
    protected AdLoadAndShowListener mLoadListener;
    protected AdInternalConfig mConfig;
    protected long mStartTime;

    public MMAdLoadAndShowAdapter(@NonNull Context context, @NonNull String appId) {
        super(context, appId);
    }

    @Override
    public <T extends AdLoadAndShowInteractionListener> void loadAndShow(
        @NonNull AdInternalConfig config, @Nullable AdLoadAndShowListener listener, T interaction) {
        // The interaction listener is not stored here; subclasses receive it in their own
        // override.
        mLoadListener = listener;
        mStartTime = System.currentTimeMillis();
        mConfig = config;
    }

    /**
     * Only logs here; there is no state to release at this level.
     */
    public void destroy() {
        MLog.d(TAG, "destroy");
    }

    public void filterByBlackList(@Nullable List<? extends MMFilterable> filterableList) {
        if (filterableList == null) {
            return;
        }

        // Without a mediation config, nothing is filtered.
        MediationConfig mediationConfig = MediationConfigModel.getInstance().getConfig();
        if (mediationConfig == null) {
            return;
        }

        // 遍历黑名单
        for (String blackWord : mediationConfig.adBlackList) {
            // The list must allow removal through its iterator, since matching items are removed
            // in place.
            for (Iterator<? extends MMFilterable> iterator = filterableList.iterator();
                 iterator.hasNext(); ) {
                MMFilterable nativeItem = iterator.next();
                if (nativeItem.matched(blackWord)) {
                    iterator.remove();
                }
            }
        }
    }

    protected void trackDspLoad(String err) {
        MLog.d(TAG, "Start track action: DspLoad");
        DspLoadAction.Builder builder = new DspLoadAction.Builder(mContext);
        // adsCount is fixed at 1 and one dspAd from generateDspAd is attached whether the load
        // succeeded or not.
        builder.latency(System.currentTimeMillis() - mStartTime)
            .accountType(false)
            .adsCount(1)
            .dspAd(generateDspAd())
            .dsp(getDspName())
            .placementid(mConfig.adPositionId)
            .action("DSP_LOAD")
            .triggerId(mConfig.triggerId)
            .tagId(mConfig.tagId);

        // Both branches send an event; a non-empty err only adds the error code.
        if (StringUtils.isEmpty(err)) {
            mTracker.trackAction(builder.build());
        } else {
            builder.errorCode(err);
            mTracker.trackAction(builder.build());
        }
    }

    /**
     * Subclasses can override this to add DSP-specific ad details; the default marks only the
     * selected flag.
     */
    protected DspLoadAction.DspAd generateDspAd() {
        DspLoadAction.DspAd dspAd = new DspLoadAction.DspAd();
        dspAd.isSelected = true;
        return dspAd;
    }

    protected void trackInteraction(String action) {
        MLog.d(TAG, "Start track action: " + action);
        // Reports a non-bid, non-test interaction with the same placement, tag and trigger IDs as
        // the load event.
        Action actions = new InteractionAction.Builder(mContext)
            .isBid(0)
            .isTestAccount(false)
            .dsp(getDspName())
            .placementid(mConfig.adPositionId)
            .action(action)
            .tagId(mConfig.tagId)
            .triggerId(mConfig.triggerId)
            .build();
        mTracker.trackAction(actions);
    }

    protected void notifyLoadSuccess() {
        // Delivered synchronously; clearing the listener keeps a later error from reaching it.
        if (mLoadListener != null) {
            mLoadListener.onLoaded();
            mLoadListener = null;
        }
    }

    protected void notifyLoadError(MMAdError error) {
        if (mLoadListener != null) {
            // Dropping the listener after the error means any later success or error is ignored.
            mLoadListener.onError(error);
            mLoadListener = null;
        }
    }

    @Override
    public abstract String getDspName();
}
