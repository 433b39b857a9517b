/*
 * Shows the camera permission guide layout. Its OK button detaches the dialog and then calls the
 * listener; onBack returns true without detaching.
 */
package com.evlerio.common.permission;

import android.view.View;

import androidx.annotation.NonNull;

import com.evlerio.common.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;

public class PermissionGuideDialog extends AppDialog {

    public interface OnGuideConfirmListener {

        void onConfirm();
    }

    public PermissionGuideDialog(AppContext context, @NonNull
            final OnGuideConfirmListener listener) {
        super(context);

        setContentView(R.layout.general__camera_permission_guide);
        findViewById(R.id.general__camera_permission_guide_dialog__ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detaches before notifying, so whatever the listener starts runs after
                        // this dialog has asked to leave.
                        requestDetach();
                        listener.onConfirm();
                    }
                });
    }

    @Override
    protected boolean onBack() {
        return true;
    }
}
