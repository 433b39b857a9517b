/*
 * Holds debug and staging flags. setDebug also switches MLog debug output, while assigning isDebug
 * directly leaves logging unchanged.
 */
package com.xiaomi.ad.mediation;

import com.xiaomi.ad.sdk.common.util.MLog;

public class MMAdSdkConfig {

    public boolean isDebug;
    public boolean isStaging;

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        if (this.isDebug) {
            MLog.setDebugOn();
        } else {
            MLog.setDebugOff();
        }
    }

    public void setStaging(boolean isStaging) {
        // Only stores the flag; nothing in this class reacts to it.
        this.isStaging = isStaging;
    }
}
