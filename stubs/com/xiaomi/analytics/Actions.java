/*
 * Stand-in for the action factory of the Xiaomi analytics SDK (see Analytics).
 */
package com.xiaomi.analytics;

public class Actions {
    private Actions() {
    }

    public static AdAction newAdAction(String name) {
        return new AdAction(null, name);
    }

    public static AdAction newAdAction(String category, String name) {
        return new AdAction(category, name);
    }

    public static EventAction newEventAction(String name) {
        return new EventAction(name);
    }
}
