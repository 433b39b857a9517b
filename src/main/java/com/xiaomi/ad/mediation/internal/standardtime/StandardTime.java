/*
 * Supplies a millisecond timestamp through one shared instance, normally read straight from the
 * system clock. When the clock reads zero or less, the first caller starts a timer that adds 1000
 * to the stored value every second, and from then on callers get that counted value instead.
 */
package com.xiaomi.ad.mediation.internal.standardtime;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class StandardTime {

    private static volatile StandardTime mStandardTime = null;

    public static StandardTime getInstance() {
        if (mStandardTime == null) {
            synchronized (StandardTime.class) {
                if (mStandardTime == null) {
                    mStandardTime = new StandardTime();
                }
            }
        }
        return mStandardTime;
    }

    private AtomicBoolean mTimerStarted = new AtomicBoolean(false);
    private long mCurrentTime = -1;

    /**
     * Example: the clock reads 0, so the timer starts counting from 0, and a call about three
     * seconds later returns 3000.
     */
    public long getCurrentTime() {
        if (!mTimerStarted.get()) {
            mCurrentTime = System.currentTimeMillis();

            if (mCurrentTime <= 0) {
                // compareAndSet lets only one caller start the timer; a caller that finds the flag
                // already set at this point stores 0 instead.
                if (mTimerStarted.compareAndSet(false, true)) {
                    startTaskTime();
                } else {
                    mCurrentTime = 0;
                }
            }
        }
        return mCurrentTime;
    }

    public void startTaskTime() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCurrentTime = mCurrentTime + 1000;
            }
        }, 1000, 1000);
    }
}
