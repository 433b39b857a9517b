/*
 * Sends a built action to the analytics tracker named mediation, tagged with the app's package
 * name.
 */
package com.xiaomi.ad.mediation.internal.track;

import android.content.Context;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Analytics;

/**
 * Sends the mediation layer's actions to the analytics service.
 */
public class MediationTracker {
    private static final String CONFIG_KEY = "mediation";
    private final Context mContext;

    public MediationTracker(Context context) {
        mContext = context.getApplicationContext();
    }

    public void trackAction(Action action) {
        // The Analytics instance and its tracker are fetched again on each call.
        Analytics.getInstance(mContext).getTracker(CONFIG_KEY).track(mContext.getPackageName(), action);
    }
}
