package com.evlerio.reader.domain.ad;

/**
 * Plain int counters with no synchronization, so use them from one thread. Each take method
 * returns the count since the last take and resets it to zero.
 */
public class AdEventCounter {
    private int loadCount = 0;
    private int showCount = 0;
    private int skipCount = 0;
    private int clickCount = 0;
    private int rewardCount = 0;
    private int failCount = 0;

    public void incrementReward() {
        this.rewardCount++;
    }

    public void incrementFail() {
        this.failCount++;
    }

    public void incrementLoad() {
        this.loadCount++;
    }

    public void incrementShow() {
        this.showCount++;
    }

    public void incrementSkip() {
        this.skipCount++;
    }

    public void incrementClick() {
        this.clickCount++;
    }

    /**
     * Example: after three incrementLoad calls this returns 3, and a second call right after
     * returns 0.
     */
    public int takeLoadCount() {
        int ret = loadCount;
        loadCount = 0;
        return ret;
    }

    public int takeShowCount() {
        int ret = showCount;
        showCount = 0;
        return ret;
    }

    public int takeClickCount() {
        int ret = clickCount;
        clickCount = 0;
        return ret;
    }

    public int takeRewardCount() {
        int ret = rewardCount;
        rewardCount = 0;
        return ret;
    }

    public int takeFailCount() {
        int ret = failCount;
        failCount = 0;
        return ret;
    }

    public int takeSkipCount() {
        int ret = skipCount;
        skipCount = 0;
        return ret;
    }
}
