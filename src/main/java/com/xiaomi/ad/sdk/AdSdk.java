package com.xiaomi.ad.sdk;

import android.content.Context;

import com.xiaomi.ad.sdk.common.AdSdkConfigModel;
import com.xiaomi.ad.sdk.common.cache.DefaultResourceRepository;
import com.xiaomi.ad.sdk.common.util.MLog;

/**
 * Ad sdk init. Do it on Application.
 */
public class AdSdk {
    public static final String VALUE_SDK_VERSION = "0";

    /**
     * Debug mode.
     */
    private static boolean mDebug;

    public static boolean isUseStaging() {
        return mUseStaging;
    }

    /**
     * Read back through isUseStaging. It is false unless set here.
     */
    public static void setUseStaging(boolean useStaging) {
        mUseStaging = useStaging;
    }

    /**
     * Use test api stage. Some test adInfo are returned in staging environment.
     */
    private static boolean mUseStaging = false;

    private AdSdk() {

    }

    /**
     * AD SDK Initiate
     * Please call this interface on Application#onCreate of app
     *
     * @param context Application context
     */
    public static void init(Context context) {
        // Only the resource repository is set up here. Config and debug mode are set through their
        // own calls.
        DefaultResourceRepository.init(context);
    }

    public static void setAdSdkConfig(AdSdkConfig config) {
        AdSdkConfigModel.getInstance().setAdSdkConfig(config);
    }

    public static boolean isDebug() {
        return mDebug;
    }

    /**
     * Also switches MLog output on or off, so logging follows this flag.
     */
    public static void setDebug(boolean debug) {
        mDebug = debug;
        if (debug) {
            MLog.setDebugOn();
        } else {
            MLog.setDebugOff();
        }
    }
}
