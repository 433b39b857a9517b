package com.xiaomi.ad.sdk.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The SDKs' threads: one working thread that runs their bookkeeping in order (and their timers),
 * and a pool for network and disk work.
 */
public class ExecutorUtils {
    public static final ScheduledExecutorService WORKING_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(factory("ad-working"));
    public static final ExecutorService THREAD_POOL_EXECUTOR =
            Executors.newCachedThreadPool(factory("ad-pool"));

    private ExecutorUtils() {
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
