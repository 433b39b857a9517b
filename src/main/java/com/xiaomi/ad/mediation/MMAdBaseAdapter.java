/*
 * Holds what each adapter shares: the application context, a MediationTracker built on it, and the
 * DSP's app ID; subclasses name their DSP through getDspName.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.ad.mediation.internal.track.MediationTracker;

public abstract class MMAdBaseAdapter {
    private static final String TAG = "MMAdBaseAdapter";

    @NonNull
    protected Context mContext;
    protected MediationTracker mTracker;
    @NonNull
    protected String mAppId;

    public MMAdBaseAdapter(@NonNull Context context, @NonNull String appId) {
        // Keeps the application context rather than the one passed in, so an adapter does not keep
        // an Activity reachable.
        mContext = context.getApplicationContext();
        mTracker = new MediationTracker(mContext);
        mAppId = appId;
    }

    public abstract String getDspName();
}
