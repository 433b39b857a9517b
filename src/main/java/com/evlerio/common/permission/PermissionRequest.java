/*
 * Sends a batch of permissions to a PermissionHost and turns the results for each permission into
 * one success or failure. The request registers itself as the result listener, so request must be
 * called before the callback can ever fire.
 */
package com.evlerio.common.permission;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evlerio.core.app.PermissionHost;

public class PermissionRequest implements PermissionHost.PermissionResultListener {
    private final PermissionHost host;
    private final String[] permissions;
    private final PermissionCallback callback;

    public PermissionRequest(@NonNull PermissionHost host,
                             @NonNull String[] permissions,
                             @NonNull PermissionCallback callback) {
        this.host = host;
        this.permissions = permissions;
        this.callback = callback;
    }

    PermissionRequest(PermissionHost host, PermissionNameProvider nameProvider, PermissionCallback callback) {
        this(host, new String[]{nameProvider.getPermissionName()}, callback);
    }

    public void request() {
        host.requestPermissions(permissions, this);
    }

    @Override
    public void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        for (String p : this.permissions) {
            if (!isPermissionGranted(permissions, grantResults, p)) {
                callback.onFail();
                return;
            }
        }
        callback.onSuccess();
    }

    private boolean isPermissionGranted(@NonNull String[] permissions,
                                        @NonNull int[] grantResults,
                                        @NonNull String target) {
        // Matches by name rather than position, so the order of the results does not matter; a
        // name absent from the results counts as not granted.
        for (int index = 0; index < permissions.length; ++index) {
            if (TextUtils.equals(target, permissions[index])) {
                return grantResults[index] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
