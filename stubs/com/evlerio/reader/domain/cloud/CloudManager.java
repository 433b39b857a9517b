/*
 * Stand-in for the cloud account service that sells and grants ad-free time (the ad-block
 * subscription), which is not rebuilt: it answers unpaid, with no ad-free time held.
 */
package com.evlerio.reader.domain.cloud;

public class CloudManager {
    private static final CloudManager instance = new CloudManager();
    private AdFreeInfo adFreeInfo = new AdFreeInfo(0, 0);
    private boolean adBlockSubscribed;
    private DkCloudRedeemBenefit redeemBenefit;

    public static CloudManager getInstance() {
        return instance;
    }

    public AdFreeInfo getAdFreeInfo() {
        return adFreeInfo;
    }

    /**
     * Whether the account holds the ad-block subscription.
     */
    public boolean isAdFree() {
        return adBlockSubscribed;
    }

    public boolean hasAdFreeTime() {
        return adFreeInfo.expireTime > System.currentTimeMillis();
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
