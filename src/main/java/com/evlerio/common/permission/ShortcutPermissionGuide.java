/*
 * Builds the denied-permission dialog for the launcher shortcut permission by reusing
 * PermissionDeniedDialog with its own icon, colored description and permission name.
 */
package com.evlerio.common.permission;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.evlerio.common.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.DkApp;

public class ShortcutPermissionGuide {

    public static AppDialog createDialog(AppContext context) {
        return new PermissionDeniedDialog(context, new ShortcutPermissionInfo());
    }

    private static class ShortcutPermissionInfo implements PermissionDeniedDialog.PermissionDeniedInfo {

        @Override
        public int getIconRes() {
            return R.drawable.general__shortcut_permission__icon;
        }

        @Override
        public CharSequence getDescription() {
            SpannableString description = new SpannableString(
                    DkApp.get().getString(R.string.general__shortcut_permission__desc));
            // Colors the characters at index 2 through 14; the description string must have at
            // least 15 characters or setSpan throws.
            description.setSpan(new ForegroundColorSpan(0xffffac00), 2, 15,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return description;
        }

        @Override
        public String getPermission() {
            return "com.android.launcher.permission.INSTALL_SHORTCUT";
        }

        @Override
        public boolean isDetachOnGrant() {
            // True, so the dialog detaches as soon as grant is pressed, whichever way the
            // permission is then asked for, and onActive skips its granted check.
            return true;
        }
    }
}
