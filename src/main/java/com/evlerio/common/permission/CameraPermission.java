/*
 * Checks whether the app holds the camera permission and, when it does not, asks for it through
 * the host given to create, reporting the outcome to a callback.
 */
package com.evlerio.common.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evlerio.core.app.PermissionHost;
import com.evlerio.reader.DkApp;

public class CameraPermission {

    private final PermissionHost host;
    private final String permission = Manifest.permission.CAMERA;

    private CameraPermission(PermissionHost host) {
        this.host = host;
    }

    public static CameraPermission create(PermissionHost host) {
        return new CameraPermission(host);
    }

    /**
     * Calls onSuccess at once, with no system prompt, when the permission is already granted;
     * otherwise PermissionRequest reports success or failure later, once the host delivers the
     * result.
     */
    public void requestPermission(@NonNull PermissionCallback callback) {
        if (!hasPermission()) {
            new PermissionRequest(host, new String[]{permission}, callback).request();
        } else {
            callback.onSuccess();
        }
    }

    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(DkApp.get(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
