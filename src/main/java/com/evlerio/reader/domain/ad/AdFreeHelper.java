/*
 * Static shortcuts for ad-free checks. The ad-free flags come from CloudManager, and the reading
 * xout time comes from ReaderEnv, where markReadingXout sets it.
 */
package com.evlerio.reader.domain.ad;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.domain.cloud.CloudManager;

public class AdFreeHelper {
    private static final long ZERO_TIME = 0L;

    // 当前用户是否去广告
    public static boolean isAdFree() {
        return CloudManager.getInstance().isAdFree();
    }

    // 判断用户是否拥有去广告剩余时间额度
    public static boolean hasAdFreeTime() {
        return CloudManager.getInstance().hasAdFreeTime();
    }

    // 判断用户最后一次 Xout 操作时间
    public static boolean isReadingXoutActive() {
        long lastXoutTime = ReaderEnv.get().getReadingXoutTime();
        // With the zero threshold, this is true only when the stored time is later than the
        // current clock.
        return System.currentTimeMillis() - lastXoutTime < ZERO_TIME;
    }

    public static void markReadingXout() {
        ReaderEnv.get().setReadingXoutTime();
    }
}
