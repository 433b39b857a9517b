/*
 * Drives the app's first start the way a user meets it: the network consent prompt, then the
 * startup permission request, then what a later launch skips. Each test builds a fresh
 * DkMainActivity from a launcher intent and answers the permission request itself by calling
 * onRequestPermissionsResult, since Robolectric shows no system dialog. StartupPermissions keeps a
 * static instance, so it is cleared before every test. Callbacks write "name success" or "name
 * fail" into one shared list, so their order can be checked across several waiters.
 */
package com.evlerio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.evlerio.common.permission.PermissionCallback;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The permissions the startup request must ask for, compared in this order against what the
     * activity requested.
     */
    private static final String[] STARTUP = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void resetSingletons() {
        // Nulling the static field keeps a request granted or denied in one test from deciding the
        // outcome of the next.
        ReflectionHelpers.setStaticField(StartupPermissions.class, "instance", null);
    }

    static DkMainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // work the activity posted while starting.
        DkMainActivity activity = Robolectric.buildActivity(DkMainActivity.class, intent).setup().get();
        Screen.idle();
        return activity;
    }

    private static void answer(DkMainActivity activity, int result) {
        // Fails with a null pointer when nothing was requested, so it is only called after the
        // activity has asked for permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void firstLaunchAsksConsentThenPermissionsOnce() {
        DkMainActivity activity = launch();
        List<String> texts = Screen.texts();
        assertTrue(texts.containsAll(Arrays.asList("联网提示", "不同意", "同意")));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The second text view is taken to be the prompt body; its first two link spans must
        // point, in order, at the two prompt links from WebServiceUrls.
        TextView prompt = Screen.textViews().get(1);
        URLSpan[] links = ((Spanned) prompt.getText()).getSpans(0, prompt.length(), URLSpan.class);
        assertEquals(WebServiceUrls.get().getFirstPromptLinkUrl(), links[0].getURL());
        assertEquals(WebServiceUrls.get().getSecondPromptLinkUrl(), links[1].getURL());

        Screen.click("同意");
        assertTrue(DkApp.get().isWebAccessEnabled());
        assertEquals(Arrays.asList(STARTUP),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The grant is recorded on the application first, so a later permission check agrees with
        // the granted answer below.
        shadowOf(DkApp.get()).grantPermissions(STARTUP);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(StartupPermissions.getInstance().isGranted());

        // A later launch neither asks for consent nor shows the system dialog.
        DkMainActivity second = launch();
        assertFalse(Screen.texts().contains("联网提示"));
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void declinedConsentClosesTheApp() {
        DkMainActivity activity = launch();
        Screen.click("不同意");
        assertTrue(activity.isFinishing());
        assertFalse(DkApp.get().isWebAccessEnabled());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionsFailEveryWaiterAndTheDialogShowsOncePerPeriod() {
        // Marking consent as given skips the prompt, so the launch goes straight to the permission
        // request that answer() then denies.
        DkApp.get().setWebAccessConfirmed(true);
        DkMainActivity activity = launch();
        final List<String> results = new ArrayList<>();
        StartupPermissions.getInstance().addCallback(recorder(results, "waiter"));
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("waiter fail"), results);
        assertFalse(StartupPermissions.getInstance().isGranted());

        // Within the same period no system dialog is shown; the request fails once it returned.
        DkMainActivity second = launch();
        // A second request within the same period gets no system dialog, and its failure only
        // arrives once the main looper runs, which is why the list is checked after Screen.idle.
        StartupPermissions.getInstance().request(second, recorder(results, "again"));
        assertNull(shadowOf(second).getLastRequestedPermission());
        Screen.idle();
        assertEquals(Arrays.asList("waiter fail", "again fail"), results);
    }

    static PermissionCallback recorder(final List<String> results, final String name) {
        return new PermissionCallback() {
            @Override
            public void onSuccess() {
                results.add(name + " success");
            }

            @Override
            public void onFail() {
                results.add(name + " fail");
            }
        };
    }
}
