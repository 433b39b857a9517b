/*
 * Lazily builds one shared Gson from the common builder plus the AdRect deserializer. It uses
 * double-checked locking on a volatile field, so concurrent first calls create the instance only
 * once.
 */
package com.xiaomi.ad.sdk.splash.model;

import com.google.gson.Gson;
import com.xiaomi.ad.sdk.common.util.GsonHolder;

public class SplashGsonHolder {

    private static volatile Gson mGson;

    public static Gson getGson() {
        if (mGson == null) {
            synchronized (GsonHolder.class) {
                if (mGson == null) {
                    mGson = GsonHolder.createGsonBuilder()
                            .registerTypeAdapter(SplashAdInfo.AdRect.class, SplashAdInfo.getAdRectDeserializer())
                            .create();
                }
            }
        }

        return mGson;
    }
}
