/*
 * Stand-in for the cloud account service that sells and grants ad-free time (the ad-block
 * subscription), which is not rebuilt: it answers unpaid, with no ad-free time held. Its VIP
 * page, where the subscription is sold, is a plain page with its title.
 */
package com.evlerio.reader.domain.cloud;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.standins.PlainPage;

public class CloudManager {
    private static final CloudManager instance = new CloudManager();
    private AdFreeInfo adFreeInfo = new AdFreeInfo(0, 0);
    private boolean adBlockSubscribed;
    private DkCloudRedeemBenefit redeemBenefit;
    private VipInfo vipInfo = new VipInfo(0);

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

    /**
     * The ad-block subscription held: when it ends, in milliseconds; 0 when none is held.
     */
    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void openVipPage(AppContext context) {
        context.queryFeature(ReaderFeature.class).pushPageSmoothly(new PlainPage(context, R.string.standins__vip, ""), null);
    }

    public static class VipInfo {
        private final long endTime;

        public VipInfo(long endTime) {
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
