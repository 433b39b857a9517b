package com.xiaomi.ad.mediation;

import android.content.Context;

import com.xiaomi.ad.sdk.common.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of the mediation layer: it keeps the DSP adapters registered per ad type, in the order of
 * registration, which is the order an ad is asked of them.
 */
public class MMAdSdk {
    private static final Map<String, List<String>> sDspNames = new HashMap<>();

    private MMAdSdk() {
    }

    /**
     * Only the debug flag is taken from the config; the adapters keep their own context.
     */
    public static void init(Context context, MMAdSdkConfig config) {
        if (config.isDebug) {
            MLog.setDebugOn();
        }
    }

    public static synchronized void registerAdapter(String dspName, String adType, String appId,
                                                    Class<? extends MMAdBaseAdapter> adapter) {
        MMAdAdapterFactory.getInstance().registerAdapterClass(dspName, adType, appId, adapter);
        List<String> names = sDspNames.get(adType);
        if (names == null) {
            names = new ArrayList<>();
            sDspNames.put(adType, names);
        }
        if (!names.contains(dspName)) {
            names.add(dspName);
        }
    }

    /**
     * The DSPs registered for an ad type, in order.
     */
    public static synchronized List<String> getDspNames(String adType) {
        List<String> names = sDspNames.get(adType);
        return names == null ? new ArrayList<String>() : new ArrayList<>(names);
    }
}
