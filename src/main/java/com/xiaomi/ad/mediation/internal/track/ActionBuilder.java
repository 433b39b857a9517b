/*
 * Collects an analytics event's name and string parameters through chained setters; build then
 * makes an event action with the package name added first. The self-typed B lets a subclass's
 * setters chain with the base ones.
 */
package com.xiaomi.ad.mediation.internal.track;

import android.content.Context;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a mediation tracking action: its name and the parameters common to every action.
 */
public abstract class ActionBuilder<B extends ActionBuilder<B>> {
    private final Context mContext;
    /**
     * LinkedHashMap keeps parameters in the order first set; setting a key again replaces its
     * value in place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mAction;

    ActionBuilder(Context context) {
        mContext = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    protected B param(String key, Object value) {
        // Every value is stored as its String.valueOf text, e.g. latency 120 becomes "120".
        mParams.put(key, String.valueOf(value));
        return (B) this;
    }

    public B action(String action) {
        mAction = action;
        return param("action", action);
    }

    public B dsp(String dsp) {
        return param("dsp", dsp);
    }

    public B placementid(String placementId) {
        return param("placementid", placementId);
    }

    public B tagId(String tagId) {
        return param("tagId", tagId);
    }

    public B triggerId(String triggerId) {
        return param("triggerId", triggerId);
    }

    public Action build() {
        Action action = Actions.newEventAction(mAction);
        action.addParam("pkg", mContext.getPackageName());
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            action.addParam(param.getKey(), param.getValue());
        }
        return action;
    }
}
