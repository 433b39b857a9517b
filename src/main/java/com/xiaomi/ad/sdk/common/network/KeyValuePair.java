/*
 * An immutable name and value, both fixed at construction and possibly null.
 */
package com.xiaomi.ad.sdk.common.network;

public class KeyValuePair {
    private final String mName;
    private final String mValue;

    public KeyValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
