/*
 * Shows a dialog explaining a denied permission, with its icon, text and permission name taken
 * from a PermissionDeniedInfo. Pressing grant either asks the system again, when a rationale may
 * still be shown, or opens the app settings page. With isDetachOnGrant true the dialog detaches
 * right after the press. Otherwise it stays and detaches in onActive once the permission is found
 * granted. onBack returns true and does not detach.
 */
package com.evlerio.common.permission;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evlerio.common.R;
import com.evlerio.common.PermissionUtils;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.PermissionHost;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.IntentUtils;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;

class PermissionDeniedDialog extends AppDialog {

    interface PermissionDeniedInfo {

        @DrawableRes
        int getIconRes();

        CharSequence getDescription();

        String getPermission();

        boolean isDetachOnGrant();
    }

    private final PermissionDeniedInfo info;
    private final TextView descriptionView;

    PermissionDeniedDialog(AppContext context, @NonNull PermissionDeniedInfo info) {
        super(context);
        this.info = info;

        setContentView(LayoutInflater.from(getContext())
                .inflate(R.layout.general__permission_denied_guide_dialog, null, false));

        ImageView icon = (ImageView) findViewById(R.id.general__permission_denied_guide_dialog__icon);
        icon.setImageResource(info.getIconRes());

        descriptionView = (TextView) findViewById(R.id.general__permission_denied_guide_dialog__desc);
        descriptionView.setText(info.getDescription());

        View grant = findViewById(R.id.general__permission_denied_guide_dialog__grant);
        // Tags the grant button for statistics, using the description's plain text as
        // permission_type; getDescription runs again here and builds a second string.
        StatisticsAgent.get().bindData("permission_type", info.getDescription().toString(), grant);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                String permission = info.getPermission();
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after a permanent denial, when the system prompt would not appear, so that case
                // opens the settings page instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // The activity is cast to PermissionHost. The callback ignores the result,
                    // leaving the dialog's closing to isDetachOnGrant or to the granted check in
                    // onActive.
                    new PermissionRequest((PermissionHost) activity,
                            new String[]{permission}, new PermissionCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail() {
                        }
                    }).request();
                } else {
                    IntentUtils.showAppSettings(DkApp.get().getTopActivity());
                }
                if (PermissionDeniedDialog.this.info.isDetachOnGrant()) {
                    requestDetach();
                }
            }
        });
    }

    @Override
    protected void onActive(boolean first) {
        super.onActive(first);
        StatisticsAgent.get().trackView(descriptionView);

        // Applies only to dialogs that stay after grant: each time the dialog becomes active, it
        // detaches if the permission is now held.
        if (!info.isDetachOnGrant() && PermissionUtils.hasPermission(getContext(), info.getPermission())) {
            requestDetach();
        }
    }

    @Override
    protected boolean onBack() {
        return true;
    }
}
