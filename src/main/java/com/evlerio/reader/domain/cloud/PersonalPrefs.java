package com.evlerio.reader.domain.cloud;

import java.util.TimeZone;

public class PersonalPrefs {
    private static final long PERIOD_MS = 24 * 60 * 60 * 1000L;

    /**
     * The period, a local calendar day, that a time in milliseconds falls in.
     */
    public static long periodOf(long timeMillis) {
        return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) / PERIOD_MS;
    }

    public static long currentPeriod() {
        return periodOf(System.currentTimeMillis());
    }

    /**
     * The day count of ad hints: the current period, so hints come back each day.
     */
    public static int getPersonalAdHintDayCount() {
        return (int) currentPeriod();
    }
}
