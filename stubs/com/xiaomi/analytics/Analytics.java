/*
 * Stand-in for the Xiaomi analytics SDK, whose service is not rebuilt: its trackers log each action
 * and keep the actions of this run, and send nothing (neither the action nor its monitor URLs).
 */
package com.xiaomi.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Analytics {
    private static Analytics instance;
    private final List<Action> actions = Collections.synchronizedList(new ArrayList<Action>());

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public Tracker getTracker(String configKey) {
        return new Tracker(this, configKey);
    }

    void add(Action action) {
        actions.add(action);
    }

    /**
     * The actions tracked in this run, in order.
     */
    public List<Action> getTrackedActions() {
        return new ArrayList<>(actions);
    }
}
