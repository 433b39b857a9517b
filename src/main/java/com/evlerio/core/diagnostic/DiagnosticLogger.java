package com.evlerio.core.diagnostic;

import android.util.Log;

/**
 * The app's diagnostic log, written to the system log under the caller's tag.
 */
public class DiagnosticLogger {
    private static final DiagnosticLogger instance = new DiagnosticLogger();

    public static DiagnosticLogger getInstance() {
        return instance;
    }

    public void log(LogLevel level, String tag, String message) {
        log(level, tag, message, null);
    }

    public void log(LogLevel level, String tag, String message, Throwable error) {
        Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.INFO, tag, message
                + (error == null ? "" : "\n" + Log.getStackTraceString(error)));
    }
}
