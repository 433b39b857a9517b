/*
 * Stand-in for the app's analytics agent and its back end, which are not rebuilt: it keeps the
 * properties bound to views and logs what is tracked, and sends nothing.
 */
package com.evlerio.reader.domain.statistics.tracking.agent;

import android.util.Log;
import android.view.View;

import com.evlerio.reader.ad.AdEvent2;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class StatisticsAgent {
    private static final String TAG = "StatisticsAgent";
    private static final StatisticsAgent instance = new StatisticsAgent();
    private final Map<View, Map<String, String>> viewData = new WeakHashMap<>();

    public static StatisticsAgent get() {
        return instance;
    }

    public synchronized void bindData(String key, String value, View view) {
        Map<String, String> data = viewData.get(view);
        if (data == null) {
            data = new HashMap<>();
            viewData.put(view, data);
        }
        data.put(key, value);
    }

    public static StatisticsAgent getInstance() {
        return instance;
    }

    public void trackAdEvent(AdEvent2 event) {
        Log.d(TAG, "ad " + event.toMap());
    }

    public void trackEvent(String name, String value) {
        Log.d(TAG, "event " + name + " " + value);
    }

    public void trackClick(String name) {
        Log.d(TAG, "click " + name);
    }

    public void trackEvent(String name, HashMap<String, String> values) {
        Log.d(TAG, "event " + name + " " + values);
    }

    public synchronized void report(View view, String key, String value) {
        bindData(key, value, view);
        Log.d(TAG, "report " + key + " " + value);
    }

    public synchronized void trackView(View view) {
        Log.d(TAG, "view shown " + view + " " + viewData.get(view));
    }

    public void recordEvent(String name) {
        Log.d(TAG, "event " + name);
    }

    public void trackClick(View view) {
        Log.d(TAG, "click " + view + " " + viewData.get(view));
    }
}
