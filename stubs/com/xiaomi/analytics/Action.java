/*
 * Stand-in for an action of the Xiaomi analytics SDK (see Analytics): a name, an optional
 * category and the parameters added to it.
 */
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
    public final String category;
    public final String name;
    public final Map<String, Object> params = new LinkedHashMap<>();

    Action(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public Action addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Action addParam(String key, int value) {
        params.put(key, value);
        return this;
    }

    public Action addParam(String key, long value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return (category == null ? "" : category + "/") + name + " " + params;
    }
}
