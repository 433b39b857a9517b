/*
 * Drives SplashAdActionHandler's click handling under Robolectric and checks what each tap leads
 * to. A tap can start an activity, queue a request with the shadow download manager, or send
 * callbacks to a DownloadListener that records them as strings in downloads. setUp clears
 * DownloadManager's static instance and builds a fresh handler and parent view, so state from one
 * test does not reach the next. Each test sets up the device first (installed packages, resolvable
 * intents, files on disk) and then taps, because the handler reads that state when the tap
 * happens.
 */
package com.xiaomi.ad.sdk.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.xiaomi.ad.sdk.common.download.DownloadListener;
import com.xiaomi.ad.sdk.common.download.DownloadManager;
import com.xiaomi.ad.sdk.common.download.DownloadTask;
import com.xiaomi.ad.sdk.common.util.AppEnv;
import com.xiaomi.ad.sdk.common.util.HashUtils;
import com.xiaomi.ad.sdk.splash.action.SplashAdActionHandler;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.ad.sdk.splash.network.SplashAdTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonActionHandlerTest {
    /**
     * The ad's download URL. Its MD5 names the APK file under ad_apk_resource, and the file checks
     * below rebuild that name the same way.
     */
    private static final String APK_URL = "https://apps.example/game.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener events in order of arrival. Tests compare this to a whole list, so an extra or
     * repeated callback fails them.
     */
    private final List<String> downloads = new ArrayList<>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onDownloadStarted(DownloadTask task) {
            downloads.add("started");
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            downloads.add("paused");
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            downloads.add("failed");
        }

        @Override
        public void onDownloadFinished(DownloadTask task, String path) {
            downloads.add("finished");
        }

        // Progress is not recorded, so downloads holds only start, pause, fail and finish events.
        @Override
        public void onDownloadProgressUpdated(DownloadTask task, int progress) {
        }
    };
    private SplashAdActionHandler handler;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // Clears the static singleton so each test starts with no tracked downloads; otherwise the
        // once-only download check could see a task left by an earlier test.
        ReflectionHelpers.setStaticField(DownloadManager.class, "mInstance", null);
        handler = new SplashAdActionHandler(app, new SplashAdTracker(app, "splash_sdk"));
        parent = new FrameLayout(app);
    }

    private static SplashAdInfo ad(String json) {
        return SplashAdInfo.deserialize(json);
    }

    private static SplashAdInfo downloadAd(String landingPage) {
        return ad("{\"id\": 7, \"targetType\": 2, \"packageName\": \"com.example.game\", \"deeplinkUrl\": \"game://open\","
                + " \"downloadUrl\": \"" + APK_URL + "\", \"landingpageUrl\": \"" + landingPage + "\"}");
    }

    /**
     * Registers a package with the shadow package manager. For the market the handler reads
     * versionCode: the tests use 1 for a market that cannot take downloads and 1914670 for one
     * that can.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void tap(SplashAdInfo ad, boolean useBrowser) {
        handler.handleClickAction(ad, useBrowser, parent, new Bundle(), listener);
    }

    /**
     * Pops the next activity intent the application started, or null if there is none; each call
     * consumes one.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowDownloadManager downloadManager() {
        return shadowOf((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Number of requests handed to the system DownloadManager, as the shadow records them.
     */
    private int enqueued() {
        return downloadManager().getRequestCount();
    }

    @Test
    public void tapOpensWhatTheAdDataSay() {
        // A web ad opens its page in the browser when asked to.
        tap(ad("{\"landingpageUrl\": \"https://landing.example/page\"}"), true);
        Intent browser = started();
        assertEquals("https://landing.example/page", browser.getDataString());
        // No package on the intent, so the system picks the browser rather than an in-app page of
        // the SDK.
        assertNull(browser.getPackage());

        // A download ad whose app is missing, with no market: the APK is downloaded natively.
        tap(downloadAd("market://details?id=com.example.game"), true);
        assertEquals(1, enqueued());

        // With a market that takes downloads, the market gets the ad's market link.
        install("com.xiaomi.market", 1914670);
        tap(downloadAd("market://details?id=com.example.game"), true);
        Intent market = started();
        assertEquals("com.xiaomi.market", market.getPackage());
        assertEquals("market://details?id=com.example.game", market.getDataString());

        // Once the app is installed, its deeplink opens in it.
        install("com.example.game", 1);
        Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")).setPackage("com.example.game");
        // Robolectric resolves no intent by default, so the deeplink intent gets a ResolveInfo to
        // count as openable in the game.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(deeplink, new ResolveInfo());
        // An empty landing page shows that the deeplink path needs no market link.
        tap(downloadAd(""), true);
        // filterEquals compares action, data, type, package, component and categories but not
        // extras, so any extras the handler adds do not matter.
        assertTrue(deeplink.filterEquals(started()));
    }

    @Test
    public void inAppPageThatCannotStartFallsBackToTheBrowser() {
        // The wrapper fails every explicit intent, as an in-app page would fail if it could not be
        // started, and passes implicit ones on to the browser.
        Context noPage = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                if (intent.getComponent() != null) {
                    throw new ActivityNotFoundException();
                }
                super.startActivity(intent);
            }
        };
        // useBrowser false asks for the in-app page. The parent view's context is the failing
        // wrapper, so the handler must fall back to an implicit browser intent.
        handler.handleClickAction(ad("{\"landingpageUrl\": \"https://landing.example/page\"}"), false,
                new FrameLayout(noPage), new Bundle(), null);
        assertEquals("https://landing.example/page", started().getDataString());
    }

    @Test
    public void marketReceiverIsExportedAndNotLeftWhenTheMarketCannotDownload() {
        // As on a device: a receiver of other apps' broadcasts must say it is exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            // Version 1 is a market that cannot take downloads, so the tap opens the ad's web
            // landing page and must leave no receiver registered.
            install("com.xiaomi.market", 1);
            tap(downloadAd("https://landing.example/game"), true);
            assertEquals("https://landing.example/game", started().getDataString());
            assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

            install("com.xiaomi.market", 1914670);
            tap(downloadAd("market://details?id=com.example.game"), true);
            // The market's result broadcast for this package with error code 0 must reach the
            // listener as a finished download.
            app.sendBroadcast(new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT")
                    .putExtra("packageName", "com.example.game").putExtra("errorCode", 0));
            // Broadcast receivers run on the main looper, which Robolectric keeps paused until it
            // is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList("finished"), downloads);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void apkIsDownloadedOnceHoweverOftenTappedIntoTheAppsFolder() {
        // Two taps on the same ad. The second must neither queue another request nor call
        // onDownloadStarted again.
        tap(downloadAd(""), true);
        tap(downloadAd(""), true);
        assertEquals(1, enqueued());
        assertEquals(Collections.singletonList("started"), downloads);
        // The expected destination: the MD5 of the URL plus .apk, in the external storage folder
        // ad_apk_resource.
        File apk = new File(AppEnv.getExternalStorageDir(app, "ad_apk_resource"), HashUtils.getMd5(APK_URL) + ".apk");
        // The shadow numbers the downloads of a test from 0.
        assertEquals(Uri.fromFile(apk), shadowOf(downloadManager().getRequest(0)).getDestination());
    }

    @Test
    public void laterTapHearsTheDownloadEndAndACancelAfterItKeepsTheApk() {
        // Another download first, so the ad's download does not have id 0, as on a device.
        ((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new android.app.DownloadManager.Request(Uri.parse("https://apps.example/other.apk")));
        tap(downloadAd(""), true);
        // The handler of a later splash taps the same ad while its APK is downloading.
        List<String> later = new ArrayList<>();
        List<DownloadTask> tasks = new ArrayList<>();
        // A second handler stands for a later splash. Its listener must hear the end of the
        // download that the first handler started.
        new SplashAdActionHandler(app, new SplashAdTracker(app, "splash_sdk")).handleClickAction(downloadAd(""), true,
                parent, new Bundle(), new DownloadListener() {
                    @Override
                    public void onDownloadStarted(DownloadTask task) {
                    }

                    @Override
                    public void onDownloadPaused(DownloadTask task) {
                    }

                    @Override
                    public void onDownloadFailed(DownloadTask task) {
                    }

                    @Override
                    public void onDownloadFinished(DownloadTask task, String path) {
                        later.add("finished");
                        tasks.add(task);
                    }

                    @Override
                    public void onDownloadProgressUpdated(DownloadTask task, int progress) {
                    }
                });
        // The ad's request is number 1 because the other download took 0. Marking it successful
        // and then notifying the downloads URI is how the test makes the SDK see the finished
        // status.
        shadowOf(downloadManager().getRequest(1)).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("finished"), later);

        // Cancelling the finished download later leaves it and its APK with the system.
        tasks.get(0).cancelDownload();
        // Still two requests in the shadow, so cancelling the finished task did not remove the
        // ad's download from the system.
        assertEquals(2, enqueued());
    }

    @Test
    public void apkAlreadyOnDiskIsInstalledOnTheNextTap() throws Exception {
        // An empty file at the expected path counts as an APK already on disk.
        File apk = new File(AppEnv.getExternalStorageDir(app, "ad_apk_resource"), HashUtils.getMd5(APK_URL) + ".apk");
        assertTrue(apk.createNewFile());
        // The first tap finds the file, reports finished and queues nothing.
        tap(downloadAd(""), true);
        assertEquals(Collections.singletonList("finished"), downloads);

        tap(downloadAd(""), true);
        // The second tap installs it: the intent has the APK MIME type, and no download request
        // was ever queued.
        assertEquals("application/vnd.android.package-archive", started().getType());
        assertEquals(0, enqueued());
    }
}
