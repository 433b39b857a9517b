package com.evlerio.core.app;

import android.app.Application;

/**
 * The application, reachable from code that has no Context of its own.
 */
public class ManagedApp extends Application {
    private static ManagedApp instance;

    public ManagedApp() {
        instance = this;
    }

    public static ManagedApp get() {
        return instance;
    }
}
