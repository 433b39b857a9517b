/*
 * Builds the denied-permission dialog for external storage. Unlike the camera and shortcut guides,
 * it can be dismissed: a tap on its content view or a back press detaches it. The icon, text and
 * permission name go through the shared PermissionDeniedDialog.
 */
package com.evlerio.common.permission;

import android.Manifest;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.evlerio.common.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.DkApp;

public class StoragePermissionGuide {

    public static AppDialog createDialog(AppContext context) {
        return new PermissionDeniedDialog(context, new StoragePermissionInfo()) {
            @Override
            protected void onActive(boolean first) {
                super.onActive(first);
                // The click listener is set again each time the dialog becomes active, and each
                // new one replaces the earlier listener.
                getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDetach();
                    }
                });
            }

            @Override
            protected boolean onBack() {
                // Detaches before returning true, where the base class only returns true.
                requestDetach();
                return true;
            }
        };
    }

    private static class StoragePermissionInfo implements PermissionDeniedDialog.PermissionDeniedInfo {

        @Override
        public int getIconRes() {
            return R.drawable.general__storage_permission__icon;
        }

        @Override
        public CharSequence getDescription() {
            SpannableString description = new SpannableString(
                    DkApp.get().getString(R.string.general__storage_permission__desc));
            // Colors the characters at index 2 through 7; the string must have at least 8
            // characters or setSpan throws.
            description.setSpan(new ForegroundColorSpan(0xffffac00), 2, 8,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return description;
        }

        @Override
        public String getPermission() {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        @Override
        public boolean isDetachOnGrant() {
            // False, so pressing grant leaves the dialog open and the base onActive detaches it
            // once the permission is found granted.
            return false;
        }
    }
}
