/*
 * Process-wide repository for splash resources, stored under "splash_ad_resource".
 */
package com.xiaomi.ad.sdk.splash.internal;

import android.content.Context;

import com.xiaomi.ad.sdk.common.cache.DefaultResourceRepository;

/**
 * The splash ads' images, videos and icons, cached in their own folder.
 */
public class SplashAdResourceRepository extends DefaultResourceRepository {
    private static SplashAdResourceRepository sInstance;

    private SplashAdResourceRepository(Context context) {
        super(context, "splash_ad_resource");
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, are
     * ignored.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new SplashAdResourceRepository(context.getApplicationContext());
        }
    }

    public static synchronized SplashAdResourceRepository getInstance() {
        // Null until init has run.
        return sInstance;
    }
}
