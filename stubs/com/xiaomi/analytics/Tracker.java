/*
 * Stand-in for the tracker of the Xiaomi analytics SDK (see Analytics): it logs and keeps what it
 * is given.
 */
package com.xiaomi.analytics;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Analytics";
    private final Analytics analytics;
    private final String configKey;

    Tracker(Analytics analytics, String configKey) {
        this.analytics = analytics;
        this.configKey = configKey;
    }

    public void track(String appId, Action action) {
        track(appId, action, LogEvent.IdType.TYPE_DEFAULT);
    }

    public void track(String appId, Action action, LogEvent.IdType idType) {
        Log.d(TAG, configKey + " " + appId + " " + action);
        analytics.add(action);
    }
}
