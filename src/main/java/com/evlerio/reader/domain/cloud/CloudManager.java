package com.evlerio.reader.domain.cloud;

/**
 * The account's ad-free state. No ad-free time is held until the service grants some.
 */
public class CloudManager {
    private static final CloudManager instance = new CloudManager();
    private AdFreeInfo adFreeInfo = new AdFreeInfo(0, 0);

    public static CloudManager getInstance() {
        return instance;
    }

    public AdFreeInfo getAdFreeInfo() {
        return adFreeInfo;
    }
}
