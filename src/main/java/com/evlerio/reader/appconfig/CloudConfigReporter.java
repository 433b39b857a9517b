/*
 * Sends one analytics event per call under the CLOUD_CONFIG tag, with the cloud config fetch
 * outcome in the cloud_config_result field. Unlike LaunchConfigReporter it does not suppress
 * repeats, so each loadCloudConfig call adds an event.
 */
package com.evlerio.reader.appconfig;

import com.evlerio.reader.UmengManager;

import java.util.HashMap;

public class CloudConfigReporter {
    private static final String CLOUD_CONFIG_TAG = "CLOUD_CONFIG";

    private final UmengManager umengManager;

    CloudConfigReporter(UmengManager umengManager) {
        this.umengManager = umengManager;
    }

    void reportLoadSucceeded() {
        report("loadSucceeded");
    }

    void reportLoadNetworkError() {
        report("loadNetworkError");
    }

    void reportLoadServerError() {
        report("loadServerError");
    }

    private void report(String result) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cloud_config_result", result);
        umengManager.onEvent(CLOUD_CONFIG_TAG, map);
    }
}
