/*
 * Lazily builds one shared Gson from the default builder with double-checked locking; the volatile
 * field publishes the finished instance to other threads.
 */
package com.xiaomi.ad.sdk.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The SDKs' Gson, and the builder that special-purpose ones start from.
 */
public class GsonHolder {
    private static volatile Gson sGson;

    private GsonHolder() {
    }

    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder();
    }

    public static Gson getGson() {
        if (sGson == null) {
            synchronized (GsonHolder.class) {
                // Tested again inside the lock so two threads racing past the first check build
                // only one Gson.
                if (sGson == null) {
                    sGson = createGsonBuilder().create();
                }
            }
        }
        return sGson;
    }
}
