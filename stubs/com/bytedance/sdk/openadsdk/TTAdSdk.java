/*
 * Stand-in for the Toutiao ad SDK's entry point; the ad service is not rebuilt. init keeps the
 * config, and its ad manager makes the clients that answer each load with one plain placeholder ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    /**
     * Answers and ad events come on the main thread, after the call that asked for them.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TTAdManager adManager = new TTAdManager();
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
