package com.evlerio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlerio.backend.BackendServer;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.document.CalloutList;
import com.evlerio.reader.ui.SurfingTabBar;
import com.evlerio.reader.ui.reading.CalloutContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as its launcher does: -Dstart.uri gives a data URI, -Dstart.extras "key=value"
 * pairs split by commas, -Dstart.clicks the texts to tap in turn (waiting for each to show; "@x:y"
 * taps the screen at x and y percent of its size; "~s" lets s seconds pass on the main looper's
 * clock), and -Dstart.permissions "deny" refuses the system permission dialog (it is allowed
 * otherwise). The app's own links that it opens come back to its activity, as Android delivers
 * them. -Dstart.page names a page class
 * and -Dstart.activity an activity class to open over the store home once it shows, as their
 * callers would (over the reader once -Dstart.uri has opened a book); the extras then go to that
 * activity, with ${server} standing for the backend
 * stand-in's address. The backend stand-in serves the app's web services from stubs/backend.
 * Prints the texts on the screen (and each new toast) and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private static final String[] TEXTS = {"清晨的港口还笼着薄雾，林远背着旧帆布包，站在码头尽头望着那艘即将远行的星舰。",
            "想去看看那座灯塔"};
    private int answeredRequest;
    private boolean opened;
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        BackendServer backend = BackendServer.start(new File("stubs/backend"));
        if (System.getProperty("start.activity", "").isEmpty()) {
            putExtras(intent, backend);
        }
        System.out.println("backend stand-in: " + backend.getUrl());
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        ReaderEnv.get().commitPrefs();
        System.setProperty("ad_sdk.server_url", backend.getUrl() + "/ad/");
        ActivityController<DkMainActivity> controller = Robolectric.buildActivity(DkMainActivity.class, intent).setup();
        DkMainActivity activity = controller.get();
        Screen.settle();
        answerPermissions(activity);
        openOverStoreHome(activity, backend);
        for (String text : System.getProperty("start.clicks", "").split(",")) {
            if (!text.isEmpty()) {
                System.out.println("tap: " + text);
                if (text.startsWith("@")) {
                    String[] place = text.substring(1).split(":");
                    Screen.tap(activity, Float.parseFloat(place[0]), Float.parseFloat(place[1]));
                    Screen.settle();
                } else if (text.startsWith("~")) {
                    // Lets that many seconds pass on the main looper's clock, as for a delayed ad.
                    shadowOf(Looper.getMainLooper()).idleFor(
                            Duration.ofMillis((long) (Float.parseFloat(text.substring(1)) * 1000)));
                    Screen.settle();
                } else {
                    // A screen that loads from the network, such as the splash ad, may take a while.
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
                if (ShadowToast.getLatestToast() != lastToast) {
                    lastToast = ShadowToast.getLatestToast();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                openOverStoreHome(activity, backend);
            }
        }
        System.out.println("screen: " + TextUtils.join(" | ", Screen.texts()));
        Screen.capture("target/start.png");
        System.out.println("picture: target/start.png");
        backend.stop();
    }

    private static void putExtras(Intent intent, BackendServer backend) {
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1].replace("${server}", backend.getUrl()));
            }
        }
    }

    /**
     * Opens the page or activity of -Dstart.page and -Dstart.activity once the store home shows.
     * A page is made with the activity for each context it takes, the open book, a sample passage
     * and a note on it for its texts, true for a flag and, for a listener, one that prints what it
     * is told.
     * A dialog, or a page with show(), shows itself; a callout container pops up showing the first
     * of its callouts; any other page pops up over the reader, or is pushed over the store home.
     */
    private void openOverStoreHome(DkMainActivity activity, BackendServer backend) throws Exception {
        if (opened || Screen.views(SurfingTabBar.class).isEmpty()) {
            return;
        }
        opened = true;
        String page = System.getProperty("start.page", "");
        if (!page.isEmpty()) {
            // A link's book opens over the store home once the store has looked it up.
            for (int i = 0; i < 50 && !System.getProperty("start.uri", "").isEmpty()
                    && activity.queryFeature(ReaderController.class) == null; i++) {
                Screen.settle();
            }
            ReaderController reader = activity.queryFeature(ReaderController.class);
            System.out.println("page: " + page + (reader == null ? "" : " over " + reader.getBook().getTitle()));
            Constructor<?> constructor = Class.forName(page).getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            int texts = 0;
            for (int i = 0; i < args.length; i++) {
                Class<?> type = constructor.getParameterTypes()[i];
                args[i] = type.isInstance(activity) ? activity
                        : type.isAssignableFrom(ManagedContext.class) ? ManagedContext.from(activity)
                        : type == Book.class && reader != null ? reader.getBook()
                        : type == String.class ? (texts < TEXTS.length ? TEXTS[texts++] : "")
                        : type == boolean.class ? true
                        : type.isInterface() ? Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                                (proxy, method, params) -> {
                                    System.out.println(type.getSimpleName() + "." + method.getName()
                                            + (params == null ? "" : " " + Arrays.toString(params)));
                                    return null;
                                }) : null;
            }
            Object shown = constructor.newInstance(args);
            if (shown instanceof Dialog) {
                ((Dialog) shown).show();
            } else if (shown instanceof CalloutContainer) {
                // The document stand-in holds no callouts for a chapter, so the page gets a small list.
                CalloutList callouts = new CalloutList();
                callouts.add(new CalloutList.Callout("注一：星舰即将远行"));
                callouts.add(new CalloutList.Callout("注二：灯塔在星河的尽头"));
                AppDialog popup = new AppDialog(activity);
                popup.setContentView((CalloutContainer) shown);
                activity.queryFeature(ReaderFeature.class).showPopup(popup);
                ((CalloutContainer) shown).setMultiCallout(callouts);
                ((CalloutContainer) shown).showCallout(0);
            } else if (!(shown instanceof AppDialog)) {
                shown.getClass().getMethod("show").invoke(shown);
            } else if (reader != null) {
                activity.queryFeature(ReaderFeature.class).showPopup((AppDialog) shown);
            } else {
                activity.queryFeature(ReaderFeature.class).pushPageSmoothly((AppDialog) shown, null);
            }
            Screen.settle();
        }
        String target = System.getProperty("start.activity", "");
        if (!target.isEmpty()) {
            Intent intent = new Intent(activity, Class.forName(target));
            putExtras(intent, backend);
            System.out.println("activity: " + intent.getComponent().getClassName() + " " + intent.getExtras());
            activity.startActivity(intent);
            Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class),
                    shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
            Screen.settle();
        }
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
