/*
 * Application-wide singleton that binds activities to ToolService and keeps the binder it hands
 * back. create must run before get returns an instance. bindTool uses BIND_AUTO_CREATE so the
 * service is created if needed. The connection stores the binder on connect and clears it on
 * disconnect. performAction asks the service to refresh its notification only while a binder is
 * held.
 */
package com.evlerio.freereader.tool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.evlerio.core.app.AppSingleton;
import com.evlerio.core.app.SingletonHolder;

public class ToolServiceConnector implements AppSingleton {

    private static final SingletonHolder<ToolServiceConnector> sInstance = new SingletonHolder<>();

    /**
     * bindTool and unbindTool share this one connection object, as unbindService requires the same
     * connection that was passed to bindService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            toolBinder = (ToolService.ToolBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            toolBinder = null;
        }
    };
    private ToolService.ToolBinder toolBinder;

    private ToolServiceConnector() {
    }

    public static void create() {
        sInstance.set(new ToolServiceConnector());
    }

    public static ToolServiceConnector get() {
        return sInstance.get();
    }

    public void bindTool(@NonNull Activity activity) {
        Intent intent = new Intent(activity, ToolService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindTool(@NonNull Activity activity) {
        activity.unbindService(serviceConnection);
    }

    public void performAction() {
        // Reading the field once means a disconnect between the null check and the call cannot
        // null the binder in use.
        ToolService.ToolBinder binder = toolBinder;
        if (binder != null) {
            binder.refreshNotification();
        }
    }
}
