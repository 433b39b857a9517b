/*
 * Exercises the yimi splash provider inside a real DkMainActivity against the local ad server run
 * by the AdServer rule. setUp adds a full-size FrameLayout to the activity, initialises
 * AdSdkManager and registers the provider on a chain. The provider's AdContainer finish callback
 * increments finished. The tests wait for the SDK's full-screen image view to get its drawable.
 * They then check the tracked VIEW, CLICK and FINISH actions, the landing page intent a tap
 * starts, and that an empty reply or an unreachable server still ends the splash.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.domain.ad.AdContainer;
import com.evlerio.reader.domain.ad.AdSdkManager;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.common.network.Servers;
import com.xiaomi.ad.sdk.common.view.WebViewActivity;
import com.xiaomi.ad.sdk.splash.view.FullScreenImageSplashAdView;
import com.xiaomi.analytics.AdAction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class YimiSplashProviderTest {
    /**
     * As a JUnit rule it runs around each test; its server URL is the base of the expected
     * tracking and landing URLs.
     */
    @Rule
    public AdServer adServer = new AdServer();
    /**
     * Incremented through finished::incrementAndGet by the container's finish callback.
     */
    private final AtomicInteger finished = new AtomicInteger();
    private DkMainActivity activity;
    private FrameLayout container;
    private AdProviderChain<Boolean> chain;

    @Before
    public void setUp() {
        DkApp.get().setWebAccessConfirmed(true);
        activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
        container = new FrameLayout(activity);
        // MATCH_PARENT gives the splash the whole content area.
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AdSdkManager.init(DkApp.get(), true);
        AdEventReporter reporter = new AdEventReporter(ReaderEnv.get(), UmengManager.get(), StatisticsAgent.get());
        chain = new AdProviderChain<>();
        chain.registerProviders(new YimiSplashProvider(new AdContainer(container, finished::incrementAndGet,
                reporter, "splash")));
    }

    @Test
    public void splashFromTheAdServerIsShownToItsEnd() throws Exception {
        assertTrue(chain.loadWithOrder(new String[]{"yimi"}).success);
        // Waiting for the drawable means the image has been fetched and set, not only that the
        // view was added.
        AdServer.waitFor(() -> container.getChildCount() > 0 && shown() != null
                && shown().getDrawable() != null);
        assertEquals(0, finished.get());
        // The view is tracked with the ad's pass-back and view monitor.
        AdServer.waitFor(() -> AdServer.tracked("VIEW") != null);
        AdAction view = AdServer.tracked("VIEW");
        // The ex parameter is the ad's pass-back, and monitorUrls holds the single view URL for ad
        // 1001.
        assertEquals("splash-1001", view.params.get("ex"));
        assertEquals(Collections.singletonList(adServer.server.getUrl() + "/ad/track?event=view&id=1001"),
                view.monitorUrls);

        // Without a tap the splash ends on its own; FINISH is tracked and the callback has run
        // exactly once.
        AdServer.waitFor(() -> finished.get() > 0);
        assertNotNull(AdServer.tracked("FINISH"));
        assertEquals(1, finished.get());
    }

    @Test
    public void tapOpensTheLandingPageAndEndsTheSplash() throws Exception {
        chain.loadWithOrder(new String[]{"yimi"});
        AdServer.waitFor(() -> container.getChildCount() > 0 && shown() != null
                && shown().getDrawable() != null);
        shown().performClick();
        // Runs the main-looper work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity takes the next recorded intent, here the SDK's WebViewActivity
        // with the landing URL and pass-back extras.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(adServer.server.getUrl() + "/ad/landing.html", page.getStringExtra("url"));
        assertEquals("splash-1001", page.getStringExtra("passBack"));
        // The click ends the splash, and so does the dismissal after it: the host acts once.
        assertEquals(2, finished.get());
        AdServer.waitFor(() -> AdServer.tracked("CLICK") != null);
        assertEquals(Collections.singletonList(adServer.server.getUrl() + "/ad/track?event=click&id=1001"),
                AdServer.tracked("CLICK").monitorUrls);
    }

    @Test
    public void noAdOrNoServerEndsTheSplash() throws Exception {
        // The server is switched to the empty path, which gives no ad, and the provider still ends
        // the splash once.
        adServer.use("/ad/empty/");
        chain.loadWithOrder(new String[]{"yimi"});
        AdServer.waitFor(() -> finished.get() == 1);

        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
        // second load cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(Servers.PROPERTY_SERVER_URL, "http://127.0.0.1:" + closed.getLocalPort() + "/ad/");
        chain.loadWithOrder(new String[]{"yimi"});
        AdServer.waitFor(() -> finished.get() == 2);
        // Neither load showed an ad, so no VIEW action was tracked.
        assertNull(AdServer.tracked("VIEW"));
    }

    private ImageView shown() {
        // Callers check getChildCount first, so child 0 exists; the cast needs the splash root to
        // be a ViewGroup.
        ViewGroup splash = (ViewGroup) container.getChildAt(0);
        for (int i = 0; i < splash.getChildCount(); i++) {
            if (splash.getChildAt(i) instanceof FullScreenImageSplashAdView) {
                return splash.getChildAt(i).findViewById(com.xiaomi.ad.sdk.splash.R.id.view_splash_image);
            }
        }
        // Null until the full-screen image view is attached, which keeps waitFor polling.
        return null;
    }
}
