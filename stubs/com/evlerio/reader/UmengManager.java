/*
 * Stand-in for the app's Umeng analytics client, whose service is not rebuilt: it logs each event
 * and error and keeps the events of this run, and sends nothing.
 */
package com.evlerio.reader;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UmengManager {
    private static final String TAG = "UmengManager";
    private static final UmengManager instance = new UmengManager();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static UmengManager get() {
        return instance;
    }

    public void onEvent(String eventId, String value) {
        record(eventId + " " + value);
    }

    public void onEvent(String eventId, HashMap<String, String> values) {
        record(eventId + " " + values);
    }

    public void reportError(Throwable error) {
        record("error " + error);
    }

    private void record(String event) {
        Log.d(TAG, event);
        events.add(event);
    }

    /**
     * The events of this run, in order, as "id value" or "id {key=value}".
     */
    public List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
