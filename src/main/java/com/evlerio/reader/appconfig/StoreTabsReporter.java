/*
 * Sends one analytics event per call under the STORE_TABS_CONFIG tag, with the store tab fetch
 * outcome in the store_tabs_result field. Repeated calls are not suppressed.
 */
package com.evlerio.reader.appconfig;

import com.evlerio.reader.UmengManager;

import java.util.HashMap;

public class StoreTabsReporter {
    private static final String TAG = "STORE_TABS_CONFIG";

    private final UmengManager umengManager;

    StoreTabsReporter(UmengManager umengManager) {
        this.umengManager = umengManager;
    }

    void reportLoadSucceeded() {
        report("loadTabsSucceeded");
    }

    void reportLoadNetworkError() {
        report("loadTabsNetworkError");
    }

    void reportLoadServerError() {
        report("loadTabsServerError");
    }

    private void report(String result) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("store_tabs_result", result);
        umengManager.onEvent(TAG, map);
    }
}
