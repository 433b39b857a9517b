/*
 * DiagnosticLogger writes ERROR as a system-log error, and INFO and EVENT as info.
 */
package com.evlerio.core.diagnostic;

public enum LogLevel {
    INFO, EVENT, ERROR
}
