/*
 * Starts DkMainActivity against a chosen web-service backend, either the ad server rule's or a
 * BackendServer loaded from test resources. It then drives the splash ad, the first-run
 * reading-preference choice and the promoted-book link through the Screen helpers. start() points
 * the base-URL preference at the backend, resets startup permissions, builds the activity and
 * grants its permission request. The tests then assert the stored user type, the started book
 * intent and the last LAUNCH_CONFIG report.
 */
package com.evlerio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.evlerio.backend.BackendServer;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.splash.view.FullScreenImageSplashAdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    /**
     * Provides the ad server whose server also acts as the web-service backend where a test passes
     * adServer.server.
     */
    @Rule
    public AdServer adServer = new AdServer();
    /**
     * Set only by tests that start their own backend; stop() shuts it down after each test and
     * skips it when null.
     */
    private BackendServer backend;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Starts the app with web access confirmed and the permissions allowed, its web services on
     * the given backend.
     */
    private DkMainActivity start(BackendServer services) throws Exception {
        // The base URL is stored and committed before the activity is built.
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, services.getUrl());
        ReaderEnv.get().commitPrefs();
        // Clearing the static instance field gives each test a new StartupPermissions object.
        ReflectionHelpers.setStaticField(StartupPermissions.class, "instance", null);
        DkApp.get().setWebAccessConfirmed(true);
        DkMainActivity activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
        Screen.settle();
        // Answers the last permission request with two grants, so the request is expected to ask
        // for two permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    /**
     * Returns the last event starting with "LAUNCH_CONFIG", or null if none was logged.
     */
    private static String lastLaunchReport() {
        String last = null;
        for (String event : UmengManager.get().getEvents()) {
            if (event.startsWith("LAUNCH_CONFIG")) {
                last = event;
            }
        }
        return last;
    }

    @Test
    public void yimiSplashThenTheFirstRunChoiceOpensThePromotedBook() throws Exception {
        DkMainActivity activity = start(adServer.server);
        // Waits until the full-screen splash ad view is shown. Until then the "精选" text must not
        // be on the screen.
        AdServer.waitFor(() -> !Screen.views(FullScreenImageSplashAdView.class).isEmpty());
        assertFalse(Screen.texts().contains("精选"));
        Screen.click("跳过");

        assertTrue(Screen.texts().containsAll(java.util.Arrays.asList("精选", "选择你的阅读偏好")));
        Screen.click("女生小说");
        // The "女生小说" choice stores user type "4", closes the preference screen and starts an
        // activity with the promoted book's link.
        assertEquals("4", DkSharedStorageManager.get().getUserType());
        assertFalse(Screen.texts().contains("选择你的阅读偏好"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("dkmiyue://bookshelf/open?book_id=1001", link.getDataString());
        assertEquals("LAUNCH_CONFIG {launch_result=jumpAfterChooseUserType}", lastLaunchReport());
    }

    @Test
    public void aChoiceBeforeTheCloudConfigLoadedOpensThePromotedBookTheShelfAdHolds() throws Exception {
        // The cloud config fails to load; the shelf ad came with the promoted book.
        backend = BackendServer.start(new File("src/test/resources/backend-errors"));
        DkMainActivity activity = start(backend);
        AdServer.waitFor(() -> !Screen.views(FullScreenImageSplashAdView.class).isEmpty());
        Screen.click("跳过");
        Screen.click("男生小说");
        // The "男生小说" choice stores "3". The same book link follows even though the cloud config
        // failed to load.
        assertEquals("3", DkSharedStorageManager.get().getUserType());
        assertFalse(Screen.texts().contains("选择你的阅读偏好"));
        assertEquals("dkmiyue://bookshelf/open?book_id=1001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void toutiaoSplashWhenOrderedFirstEndsByItselfAndTheChoiceCanBeSkipped() throws Exception {
        backend = BackendServer.start(new File("src/test/resources/backend-toutiao-first"));
        start(backend);
        // A second settle lets this backend's splash show the app name before the test checks for
        // it.
        Screen.settle();
        // The Toutiao splash shows the app's name under the ad.
        assertTrue(Screen.texts().contains("Evlerio"));
        AdServer.waitFor(() -> Screen.texts().contains("精选"));

        Screen.click("跳过");
        // Skipping the choice stores user type "2".
        assertEquals("2", DkSharedStorageManager.get().getUserType());
        assertFalse(Screen.texts().contains("选择你的阅读偏好"));
        // No book is promoted here: the launch reports the first reason, the failed fetch.
        assertEquals("LAUNCH_CONFIG {launch_result=jumpFailedNetworkError}", lastLaunchReport());
    }

    @Test
    public void aLaterLaunchAsksNoPreference() throws Exception {
        // A stored user type marks a later launch. "/ad/empty/" serves no splash ad, and the
        // preference screen must not appear.
        DkSharedStorageManager.get().setUserType("3");
        adServer.use("/ad/empty/");
        start(adServer.server);
        AdServer.waitFor(() -> Screen.texts().contains("精选"));
        assertFalse(Screen.texts().contains("选择你的阅读偏好"));
    }
}
