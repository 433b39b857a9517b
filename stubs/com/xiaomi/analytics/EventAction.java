/*
 * Stand-in for the event action of the Xiaomi analytics SDK (see Analytics).
 */
package com.xiaomi.analytics;

public class EventAction extends Action {
    EventAction(String name) {
        super(null, name);
    }
}
