/*
 * Builds the dialog shown after the camera permission was denied. It fills the shared
 * PermissionDeniedDialog with a camera icon, a description with one colored range, and the camera
 * permission name.
 */
package com.evlerio.common.permission;

import android.Manifest;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.evlerio.common.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.DkApp;

public class CameraPermissionGuide {

    public static AppDialog createDialog(AppContext context) {
        return new PermissionDeniedDialog(context, new CameraPermissionInfo());
    }

    private static class CameraPermissionInfo implements PermissionDeniedDialog.PermissionDeniedInfo {

        @Override
        public int getIconRes() {
            return R.drawable.general__camera_permission__icon;
        }

        @Override
        public CharSequence getDescription() {
            SpannableString description = new SpannableString(
                    DkApp.get().getString(R.string.general__camera_permission__desc));
            // Colors the characters at index 2 through 10, since end 11 is exclusive; the string
            // resource must be at least 11 characters long or setSpan throws.
            description.setSpan(new ForegroundColorSpan(0xffffac00), 2, 11,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return description;
        }

        @Override
        public String getPermission() {
            return Manifest.permission.CAMERA;
        }

        @Override
        public boolean isDetachOnGrant() {
            // False, so pressing grant leaves the dialog open; the base onActive closes it once it
            // finds the permission granted.
            return false;
        }
    }
}
