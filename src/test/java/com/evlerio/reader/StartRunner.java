package com.evlerio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evlerio.backend.BackendServer;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Starts the app as its launcher does: -Dstart.uri gives a data URI, -Dstart.extras "key=value"
 * pairs split by commas, -Dstart.clicks the texts to tap in turn (waiting for each to show; "@x:y"
 * taps the screen at x and y percent of its size), and -Dstart.permissions "deny" refuses the
 * system permission dialog (it is allowed otherwise). The app's own links that it opens come back
 * to its activity, as Android delivers them. The backend stand-in serves the
 * app's web services from stubs/backend. Prints the texts on the screen and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private int answeredRequest;

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        BackendServer backend = BackendServer.start(new File("stubs/backend"));
        System.out.println("backend stand-in: " + backend.getUrl());
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        ReaderEnv.get().commitPrefs();
        System.setProperty("ad_sdk.server_url", backend.getUrl() + "/ad/");
        ActivityController<DkMainActivity> controller = Robolectric.buildActivity(DkMainActivity.class, intent).setup();
        DkMainActivity activity = controller.get();
        Screen.settle();
        answerPermissions(activity);
        for (String text : System.getProperty("start.clicks", "").split(",")) {
            if (!text.isEmpty()) {
                System.out.println("tap: " + text);
                if (text.startsWith("@")) {
                    String[] place = text.substring(1).split(":");
                    Screen.tap(activity, Float.parseFloat(place[0]), Float.parseFloat(place[1]));
                    Screen.settle();
                } else {
                    for (int i = 0; i < 50 && !Screen.texts().contains(text); i++) {
                        Screen.settle();
                    }
                    Screen.click(text);
                }
                answerPermissions(activity);
                for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                    if (started.getData() != null) {
                        System.out.println("opens: " + started.getAction() + " " + started.getData());
                        if (activity.getPackageName().equals(started.getPackage())) {
                            controller.newIntent(started);
                            Screen.settle();
                        }
                    }
                }
            }
        }
        System.out.println("screen: " + TextUtils.join(" | ", Screen.texts()));
        Screen.capture("target/start.png");
        System.out.println("picture: target/start.png");
        backend.stop();
    }

    private void answerPermissions(DkMainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request.requestCode == answeredRequest) {
            return;
        }
        answeredRequest = request.requestCode;
        boolean allow = !"deny".equals(System.getProperty("start.permissions"));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("system permission dialog: " + (allow ? "allow " : "deny ")
                + Arrays.toString(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Screen.settle();
    }
}
