/*
 * Stand-in for the log event types of the Xiaomi analytics SDK (see Analytics).
 */
package com.xiaomi.analytics;

public class LogEvent {
    public enum IdType {
        TYPE_DEFAULT
    }
}
