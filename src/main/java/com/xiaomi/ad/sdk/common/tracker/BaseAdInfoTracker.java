/*
 * Records ad events that carry an ad's info. Each call builds the action on the shared thread
 * pool. The base class adds the common parameters, customizeAdAction attaches the ad's monitor
 * URLs for the event type, and the action is then sent through the tracker.
 */
package com.xiaomi.ad.sdk.common.tracker;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;
import com.xiaomi.ad.sdk.common.model.track.AdEvent;
import com.xiaomi.ad.sdk.common.util.ExecutorUtils;
import com.xiaomi.analytics.AdAction;

import java.util.List;

public class BaseAdInfoTracker<T extends BaseAdInfo> extends BaseAdTracker {
    private static final String TAG = "BaseAdInfoTracker";

    public BaseAdInfoTracker(Context context, String configKey) {
        super(context, configKey);
    }

    public void trackAdEvent(int event, @Nullable final T adInfo) {
        trackAdEvent(event, adInfo, null);
    }

    public void trackAdEvent(int event, @Nullable final T adInfo, @Nullable final ViewEventInfo viewEvInfo) {
        // Work runs on the shared pool, so the caller returns at once and adInfo is read later;
        // changes made to it after the call can show up in the event.
        ExecutorUtils.THREAD_POOL_EXECUTOR.execute(() -> {
            AdEvent adEv = new AdEvent(event, adInfo);
            AdAction aa = generateCommonAdAction(mCategory, adEv, viewEvInfo, null);
            customizeAdAction(aa, event, adInfo, viewEvInfo);
            trackAdAction(aa);
        });
    }

    /**
     * customize specific logic of request status track
     */
    protected void customizeAdAction(AdAction aa, int eventType, @Nullable final T adInfo, ViewEventInfo viewEvInfo) {
        if (adInfo == null) {
            return;
        }

        List<String> monitorUrls = null;

        // Event code 1 adds click monitor URLs, 0 adds view ones and 5 adds custom ones. Any other
        // code, or a null or empty list, adds none.
        if (eventType == 1) {
            monitorUrls = adInfo.getClickMonitorUrls();
        } else if(eventType == 0) {
            monitorUrls = adInfo.getViewMonitorUrls();
        } else if (eventType == 5){
            //定制化广告数据的回调监控数据
            monitorUrls = adInfo.getCustomMonitorUrls();
        }

        if (monitorUrls != null && monitorUrls.size() > 0) {
            aa.addAdMonitor(monitorUrls);
        }
    }
}
