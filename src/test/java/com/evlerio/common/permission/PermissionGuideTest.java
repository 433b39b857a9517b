/*
 * Robolectric tests of the permission guide dialogs over the reader's main activity. Each test
 * builds a guide, shows it through the ReaderFeature popup, taps its controls, and checks which
 * activity starts, which permission is requested and whether the dialog stays attached. launch
 * runs before each test, marks web access as confirmed and then creates the activity.
 */
package com.evlerio.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;

import com.evlerio.common.R;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {
    private ActivityController<DkMainActivity> controller;
    private DkMainActivity activity;

    @Before
    public void launch() {
        DkApp.get().setWebAccessConfirmed(true);
        // setup() runs the activity through create, start and resume, so it is ready to host
        // popups.
        controller = Robolectric.buildActivity(DkMainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void deniedCameraGuideOpensSettingsAndClosesOnceGranted() {
        AppDialog guide = CameraPermissionGuide.createDialog(activity);
        activity.queryFeature(ReaderFeature.class).showPopup(guide);
        ImageView icon = (ImageView) guide.findViewById(R.id.general__permission_denied_guide_dialog__icon);
        // A non-null drawable shows the guide set its icon.
        assertNotNull(icon.getDrawable());
        assertEquals(activity.getString(R.string.general__camera_permission__desc),
                ((android.widget.TextView) guide.findViewById(R.id.general__permission_denied_guide_dialog__desc)).getText().toString());

        // The system would not ask again, so the tap leads to the app's settings.
        guide.findViewById(R.id.general__permission_denied_guide_dialog__grant).performClick();
        // Robolectric records started activities instead of launching them; this reads the next
        // one started from the application.
        Intent settings = shadowOf(DkApp.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Opening the settings screen does not close the guide.
        assertTrue(guide.isAttached());

        // Back from the settings without the permission keeps it; with it, it closes.
        controller.pause().resume();
        assertTrue(guide.isAttached());
        // Granted on the application, so the next resume finds the camera permission held and the
        // guide closes.
        shadowOf(DkApp.get()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        assertFalse(guide.isAttached());
    }

    @Test
    public void grantAsksAgainWhereTheSystemStillWould() {
        // Marks storage as a permission the system would still ask for, which turns the grant tap
        // into a runtime request rather than a trip to settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        AppDialog guide = StoragePermissionGuide.createDialog(activity);
        activity.queryFeature(ReaderFeature.class).showPopup(guide);
        guide.findViewById(R.id.general__permission_denied_guide_dialog__grant).performClick();
        // The request's first permission is storage, so the guide asked the system itself.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // This guide alone also closes on Back.
        activity.onBackPressed();
        assertFalse(guide.isAttached());
    }

    @Test
    public void shortcutGuideClosesOnTheGrantTapAndBlocksBack() {
        AppDialog guide = ShortcutPermissionGuide.createDialog(activity);
        activity.queryFeature(ReaderFeature.class).showPopup(guide);
        // Back is consumed while this guide is shown, so it stays.
        activity.onBackPressed();
        assertTrue(guide.isAttached());
        guide.findViewById(R.id.general__permission_denied_guide_dialog__grant).performClick();
        // For this guide the grant tap itself closes it.
        assertFalse(guide.isAttached());
    }

    @Test
    public void cameraExplanationClosesOnOkAndConfirms() {
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] confirmed = {false};
        PermissionGuideDialog dialog = new PermissionGuideDialog(activity, new PermissionGuideDialog.OnGuideConfirmListener() {
            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }
        });
        activity.queryFeature(ReaderFeature.class).showPopup(dialog);
        dialog.findViewById(R.id.general__camera_permission_guide_dialog__ok).performClick();
        // OK both calls the listener and closes the dialog.
        assertTrue(confirmed[0]);
        assertFalse(dialog.isAttached());
    }
}
