package com.evlerio.core.app;

import androidx.annotation.NonNull;

/**
 * A host, usually the activity, that asks the system for permissions and hands the result on.
 */
public interface PermissionHost extends AppContext {

    interface PermissionResultListener {

        void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    void requestPermissions(@NonNull String[] permissions, @NonNull PermissionResultListener listener);
}
