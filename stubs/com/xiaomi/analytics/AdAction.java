/*
 * Stand-in for the ad action of the Xiaomi analytics SDK (see Analytics): an action that also
 * carries the ad's monitor URLs.
 */
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class AdAction extends Action {
    public final List<String> monitorUrls = new ArrayList<>();

    AdAction(String category, String name) {
        super(category, name);
    }

    public AdAction addAdMonitor(List<String> urls) {
        monitorUrls.addAll(urls);
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + " monitors " + monitorUrls;
    }
}
