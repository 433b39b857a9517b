package com.xiaomi.ad.mediation.internal.config;

/**
 * Holds the mediation config. Its server (MediationConfigServer) is not part of this build, so no
 * config is loaded and the adapters filter nothing.
 */
public class MediationConfigModel {
    private static final MediationConfigModel sInstance = new MediationConfigModel();
    private MediationConfig mConfig;

    public static MediationConfigModel getInstance() {
        return sInstance;
    }

    public MediationConfig getConfig() {
        return mConfig;
    }
}
