/*
 * Keeps the one instance of the app and follows each activity's lifecycle through the callbacks
 * that onCreate registers. A count of started activities turns the running state to FOREGROUND
 * when it rises from zero and back to BACKGROUND when it falls to zero. Each change goes to the
 * registered listeners with the old and new states. The top activity is held weakly; it is
 * replaced on create and resume and cleared when that activity is destroyed.
 */
package com.evlerio.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application, reachable from code that has no Context of its own. It is in the foreground
 * while one of its activities is started, and knows its top activity.
 */
public class ManagedApp extends Application {

    /**
     * In rising order: code compares the ordinals.
     */
    public enum RunningState {
        BACKGROUND, FOREGROUND
    }

    public interface OnRunningStateChangedListener {
        void onRunningStateChanged(ManagedApp app, RunningState oldState, RunningState newState);
    }

    /**
     * Set by the constructor when the system creates the application; get returns null before
     * that.
     */
    private static ManagedApp instance;
    private final CopyOnWriteArrayList<OnRunningStateChangedListener> runningStateListeners = new CopyOnWriteArrayList<>();
    private RunningState runningState = RunningState.BACKGROUND;
    /**
     * Activities between onStart and onStop; e.g. A starts (1), B starts (2), A stops (1): the app
     * stays FOREGROUND.
     */
    private int startedActivities;
    /**
     * Weak, so a finished activity held here can still be garbage collected.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    public ManagedApp() {
        instance = this;
    }

    public static ManagedApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the start that takes the count from 0 to 1 reports
                // FOREGROUND.
                if (startedActivities++ == 0) {
                    setRunningState(RunningState.FOREGROUND);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: only the stop that brings the count to 0 reports BACKGROUND.
                if (--startedActivities == 0) {
                    setRunningState(RunningState.BACKGROUND);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the top one; destroying any
                // other leaves it.
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * The activity last created or brought to the front; null when none is left.
     */
    public Activity getTopActivity() {
        return topActivity.get();
    }

    private void setRunningState(RunningState state) {
        RunningState old = runningState;
        runningState = state;
        // The copy-on-write list iterates a snapshot, so a listener may add listeners during the
        // call without a ConcurrentModificationException.
        for (OnRunningStateChangedListener listener : runningStateListeners) {
            listener.onRunningStateChanged(this, old, state);
        }
    }

    public RunningState getRunningState() {
        return runningState;
    }

    public void addOnRunningStateChangedListener(OnRunningStateChangedListener listener) {
        runningStateListeners.add(listener);
    }

    public boolean isDebuggable() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
