/*
 * Wraps android.util.Log and puts "AdSdk-" before each tag so all SDK lines can be filtered
 * together; a process-wide flag, toggled by setDebugOn and setDebugOff, gates only the debug
 * level.
 */
package com.xiaomi.ad.sdk.common.util;

import android.util.Log;

/**
 * The ad SDKs' log: debug lines only while debugging is on, the rest always.
 */
public class MLog {
    private static final String PREFIX = "AdSdk-";
    /**
     * Volatile so a toggle made on one thread is seen by logging on others; false until setDebugOn
     * is called.
     */
    private static volatile boolean sDebug;

    private MLog() {
    }

    public static void setDebugOn() {
        sDebug = true;
    }

    public static void setDebugOff() {
        sDebug = false;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(PREFIX + tag, msg, t);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
