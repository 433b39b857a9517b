/*
 * Records an ad event that carries no ad info on the shared thread pool, adding the category,
 * common parameters and the optional extra value as ex.
 */
package com.xiaomi.ad.sdk.common.tracker;

import android.content.Context;

import com.xiaomi.ad.sdk.common.model.track.AdEvent;
import com.xiaomi.ad.sdk.common.util.ExecutorUtils;

public class BaseEventTracker extends BaseAdTracker {

    public BaseEventTracker(Context context, String configKey) {
        super(context, configKey);
    }

    public void trackAdEvent(int event, String additionalParam) {
        ExecutorUtils.THREAD_POOL_EXECUTOR.execute(() -> {
            AdEvent adEv = new AdEvent(event);
            trackAdAction(generateCommonAdAction(mCategory, adEv, null, additionalParam));
        });
    }
}
