package com.evlerio.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evlerio.common.permission.PermissionCallback;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.PermissionHost;
import com.evlerio.reader.ui.welcome.WebAccessDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity and the host of the app's screens: it runs the start flow (web-access
 * consent, startup permissions) and shows pages and popups over its content.
 */
public class DkMainActivity extends Activity implements PermissionHost, ReaderFeature {
    private final SparseArray<PermissionResultListener> permissionListeners = new SparseArray<>();
    private final List<AppDialog> pages = new ArrayList<>();
    private int nextPermissionRequest = 1;
    private FrameLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        setContentView(rootView);

        if (DkApp.get().isWebAccessEnabled()) {
            requestStartupPermissions();
        } else {
            WebAccessDialog dialog = new WebAccessDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Declining finishes the activity; only an accepted prompt goes on.
                    if (DkApp.get().isWebAccessEnabled()) {
                        requestStartupPermissions();
                    }
                }
            });
            dialog.show();
        }
    }

    private void requestStartupPermissions() {
        // The start goes on whatever the answer; the features that need a permission ask again.
        StartupPermissions.getInstance().request(this, new PermissionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
    }

    @Override
    public <T> T queryFeature(Class<T> featureClass) {
        return featureClass.isInstance(this) ? featureClass.cast(this) : null;
    }

    @Override
    public void requestPermissions(@NonNull String[] permissions, @NonNull PermissionResultListener listener) {
        int requestCode = nextPermissionRequest++;
        permissionListeners.put(requestCode, listener);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionResultListener listener = permissionListeners.get(requestCode);
        if (listener != null) {
            permissionListeners.remove(requestCode);
            listener.onPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void prompt(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPopup(AppDialog popup) {
        pages.add(popup);
        popup.attach(rootView);
    }

    @Override
    public void pushPageSmoothly(AppDialog page, Runnable onShown) {
        showPopup(page);
        if (onShown != null) {
            rootView.post(onShown);
        }
    }

    private AppDialog topPage() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).isAttached()) {
                return pages.get(i);
            }
            pages.remove(i);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        AppDialog top = topPage();
        if (top == null) {
            super.onBackPressed();
        } else if (!top.dispatchBack()) {
            top.requestDetach();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens check again what may have changed while the user was away, such as a
        // permission granted in the system settings.
        for (AppDialog page : new ArrayList<>(pages)) {
            page.setActive(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AppDialog page : pages) {
            page.setActive(false);
        }
    }
}
