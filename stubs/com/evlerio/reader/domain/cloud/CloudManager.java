/*
 * Stand-in for the cloud account service that sells and grants ad-free time (the ad-block
 * subscription), which is not rebuilt: it answers unpaid, with no ad-free time held.
 */
package com.evlerio.reader.domain.cloud;

public class CloudManager {
    private static final CloudManager instance = new CloudManager();
    private AdFreeInfo adFreeInfo = new AdFreeInfo(0, 0);
    private DkCloudRedeemBenefit redeemBenefit;

    public static CloudManager getInstance() {
        return instance;
    }

    public AdFreeInfo getAdFreeInfo() {
        return adFreeInfo;
    }

    /**
     * Whether the ad-block subscription is held; it is not sold here.
     */
    public boolean isAdBlocked() {
        return false;
    }

    /**
     * The redeem benefit held; none unless a test's own call sets one.
     */
    public DkCloudRedeemBenefit getRedeemBenefit() {
        return redeemBenefit;
    }

    public void setRedeemBenefit(DkCloudRedeemBenefit benefit) {
        redeemBenefit = benefit;
    }
}
