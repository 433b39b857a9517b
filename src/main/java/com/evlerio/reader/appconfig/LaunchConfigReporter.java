/*
 * Turns the outcome of the fresh-install bookshelf jump into an analytics event under LAUNCH_TAG.
 * AppConfigManager calls the specific methods, and each one passes its own result name to report.
 */
package com.evlerio.reader.appconfig;

import com.evlerio.reader.UmengManager;

import java.util.HashMap;

// Reports the launch result only once
class LaunchConfigReporter {
    private static final String LAUNCH_TAG = "LAUNCH_CONFIG";

    private final UmengManager umengManager;
    /**
     * Kept per instance; AppConfigManager creates one reporter, so whichever outcome arrives first
     * is the only one it sends.
     */
    private boolean reported;

    LaunchConfigReporter(UmengManager umengManager) {
        reported = false;
        this.umengManager = umengManager;
    }

    void reportNoJumpForChannel() {
        report("noJumpForChannel");
    }

    void reportJumpBeforeUserType() {
        report("jumpBeforeChooseUserType");
    }

    void reportJumpAfterUserType() {
        report("jumpAfterChooseUserType");
    }

    void reportJumpTimeout() {
        report("jumpFailedTimeOut");
    }

    void reportJumpNetworkError() {
        report("jumpFailedNetworkError");
    }

    void reportJumpServerError() {
        report("jumpFailedServerError");
    }

    private void report(String result) {
        if (reported) {
            return;
        }
        // Set before the event is sent, so an exception from onEvent still blocks later reports.
        reported = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("launch_result", result);
        umengManager.onEvent(LAUNCH_TAG, map);
    }
}
