package com.evlerio.reader.domain.cloud;

/**
 * The ad-free time the account holds: the minutes one reward gives and when the time ends.
 */
public class AdFreeInfo {
    public final int rewardMinutes;
    public final long expireTime;

    public AdFreeInfo(int rewardMinutes, long expireTime) {
        this.rewardMinutes = rewardMinutes;
        this.expireTime = expireTime;
    }
}
