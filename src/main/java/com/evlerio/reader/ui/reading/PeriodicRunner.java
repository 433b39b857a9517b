/*
 * Runs a task on the main thread at a fixed interval through a java.util.Timer, dropping the timer
 * while hidden and rebuilding it on show. schedule starts or retunes the run, and cancel stops it
 * and clears its state. started gates the visibility handlers.
 */
package com.evlerio.reader.ui.reading;

import androidx.annotation.NonNull;

import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.ui.VisibilityListener;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicRunner implements VisibilityListener {
    private boolean visible = true;
    private boolean started = false;
    private Runnable task;
    private Timer timer;
    private long interval;

    @Override
    public void onShow() {
        visible = true;
        if (started) {
            startTimer();
        }
    }

    @Override
    public void onHide() {
        visible = false;
        if (started) {
            cancelTimer();
        }
    }

    void schedule(long interval, @NonNull Runnable task) {
        if (!started) {
            started = true;
        }
        this.task = task;
        // With the same interval only the task is swapped; the running timer reads the field on
        // each tick and picks it up.
        if (this.interval == interval) {
            return;
        }
        this.interval = interval;
        cancelTimer();
        startTimer();
    }

    void cancel() {
        cancelTimer();
        task = null;
        started = false;
        // Zeroing interval makes the next schedule restart the timer even with the old interval.
        interval = 0;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Posts the task to the main thread on every tick while visible.
    private void startTimer() {
        // Prevents a second timer when onShow repeats.
        if (timer != null) return;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (visible && task != null) {
                    MainHandler.post(task);
                }
            }
        }, 0, interval);
    }
}
