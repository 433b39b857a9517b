package com.xiaomi.ad.sdk.common.cache;

import android.content.Context;

import java.io.File;

/**
 * A resource repository in a folder of the app's cache, filled over HTTP. init makes the SDK's
 * default one, for ads other than splash ads, which keep their own (SplashAdResourceRepository).
 */
public class DefaultResourceRepository extends ResourceRepository {
    private static DefaultResourceRepository sInstance;

    protected DefaultResourceRepository(Context context, String folder) {
        super(new ResourceCache(new File(context.getCacheDir(), folder)), new HttpURLConnectionDownloader(context));
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultResourceRepository(context, "ad_resource");
        }
    }
}
