/*
 * Keeps one process-wide record of whether the phone state and external storage permissions are
 * held, and collects the callbacks waiting for them. request prompts the system at most once per
 * PersonalPrefs period and stores the time of each prompt. Otherwise it posts a failure through
 * MainHandler. The singleton is itself the PermissionRequest callback, so each result is passed on
 * to every waiting callback and updates the flag read by isGranted.
 */
package com.evlerio.common.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evlerio.core.app.ManagedApp;
import com.evlerio.core.app.PermissionHost;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.domain.cloud.PersonalPrefs;

import java.util.concurrent.CopyOnWriteArrayList;

public class StartupPermissions implements PermissionCallback {

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static StartupPermissions instance;
    private static final String PREF_LAST_DIALOG = "last_permission_dialog";

    private final String[] permissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Waiting callbacks. addIfAbsent keeps one callback from being queued twice, and iteration
     * runs over a snapshot, so onFail can remove entries while it loops.
     */
    private CopyOnWriteArrayList<PermissionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean granted = false;

    /**
     * Reads the grant state once, at creation: true only if both permissions are held. Any
     * exception from the check counts as not granted.
     */
    private StartupPermissions() {
        try {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(ManagedApp.get(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    return;
                }
            }
            granted = true;
        } catch (Throwable t) {
            granted = false;
        }
    }

    /**
     * The callback is queued before any prompt, so it hears the outcome of the prompt started here
     * or of an earlier one still pending.
     */
    public void request(@NonNull PermissionHost activity, @NonNull PermissionCallback callback) {
        if (granted) {
            callback.onSuccess();
        } else {
            addCallback(callback);

            // The time of the last prompt, mapped to its period; the default 0 stands for never
            // prompted.
            long last = PersonalPrefs.periodOf(ReaderEnv.get()
                    .getPrefLong(ReaderEnv.PrivatePref.GLOBAL, PREF_LAST_DIALOG, 0L));
            // The system dialog is shown at most once per period; otherwise fail right away.
            if (PersonalPrefs.currentPeriod() > last) {
                new PermissionRequest(activity, permissions, this).request();
                // Records the prompt time before the answer arrives, so a second request in the
                // same period fails instead of prompting again.
                ReaderEnv.get().setPrefLong(ReaderEnv.PrivatePref.GLOBAL, PREF_LAST_DIALOG,
                        System.currentTimeMillis());
                ReaderEnv.get().commitPrefs();
            } else {
                // Posted rather than called directly, so no callback runs inside request itself.
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFail();
                    }
                });
            }
        }
    }

    public void addCallback(@NonNull PermissionCallback callback) {
        if (granted) {
            callback.onSuccess();
            return;
        }
        // Checking granted here too lets addCallback alone be used to wait for a grant.
        callbacks.addIfAbsent(callback);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized StartupPermissions getInstance() {
        if (instance == null) {
            instance = new StartupPermissions();
        }

        return instance;
    }

    @Override
    public void onSuccess() {
        synchronized (this) {
            // granted is set before the loop, so a callback that calls request or addCallback
            // during it is answered at once instead of being queued.
            granted = true;
            for (PermissionCallback callback : callbacks) {
                callback.onSuccess();
            }
            callbacks.clear();
        }
    }

    @Override
    public void onFail() {
        synchronized (this) {
            // A failure notifies every pending callback, including those added by other request
            // calls. Each is removed before it hears, so one that requests again stays waiting.
            granted = false;
            for (PermissionCallback callback : callbacks) {
                callbacks.remove(callback);
                callback.onFail();
            }
        }
    }

    public boolean isGranted() {
        return granted;
    }
}
