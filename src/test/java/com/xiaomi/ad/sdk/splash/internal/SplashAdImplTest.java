package com.xiaomi.ad.sdk.splash.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.common.model.response.BaseAdInfo;
import com.xiaomi.ad.sdk.common.network.HttpRequest;
import com.xiaomi.ad.sdk.common.network.Servers;
import com.xiaomi.ad.sdk.common.network.URLClient;
import com.xiaomi.ad.sdk.splash.api.ISplashAdListener;
import com.xiaomi.ad.sdk.splash.api.ISplashUIListener;
import com.xiaomi.ad.sdk.splash.api.SplashAd;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;
import com.xiaomi.ad.sdk.splash.model.SplashAdResponse;
import com.xiaomi.ad.sdk.splash.network.SplashAdServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SplashAdImplTest {
    @Rule
    public AdServer adServer = new AdServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adResponseIsParsed() {
        // Served from AdServer's default /ad/ folder.
        SplashAdResponse response = new SplashAdServer().requestSplashAd(context, "tag");
        assertTrue(response.isSuccessful());
        SplashAdInfo ad = response.getAdInfos().iterator().next();
        assertTrue(ad.isPicture() && ad.isOnlineAd() && !ad.isAppDownloadAd());
        assertEquals(adServer.server.getUrl() + "/ad/img/splash.png", ad.getSplashImageUrl());
        assertEquals(BaseAdInfo.H5LandingPageHandler.WEB_VIEW, ad.getH5LandingPageHandler());
        // An area sent as an empty string is unset; the skip area is an offset rectangle.
        assertNull(ad.getCustomArea());
        // Rect takes left, top, right and bottom, so this area is 120 wide (940 to 1060) and 60
        // high (40 to 100).
        assertEquals(new Rect(940, 40, 1060, 100), ad.getSkipArea());

        // The empty folder gives a successful response with no ads. A folder with no data gives no
        // response at all, so requestSplashAd returns null.
        adServer.use("/ad/empty/");
        SplashAdResponse empty = new SplashAdServer().requestSplashAd(context, "tag");
        assertTrue(empty.isSuccessful() && empty.getAdInfos().isEmpty());
        adServer.use("/no-such-server/");
        assertNull(new SplashAdServer().requestSplashAd(context, "tag"));
    }

    @Test
    public void loadFailsOnTimeoutWhenTheServerKeepsSilent() throws Exception {
        // Port 0 picks a free port. The socket accepts connections but never reads or answers, so
        // requests hang until their own timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(Servers.PROPERTY_SERVER_URL, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            AtomicInteger failure = new AtomicInteger();
            // A 300 ms ad timeout, so the failure must come well within waitFor's 10 seconds.
            new SplashAd(context, new SplashConfig.Builder().setAdTimeout(300).build())
                    .loadAd("tag", new ISplashAdListener() {
                        @Override
                        public void onSplashAdLoadSuccess() {
                        }

                        @Override
                        public void onSplashAdLoadFailed(int errorCode) {
                            failure.set(errorCode);
                        }
                    });
            AdServer.waitFor(() -> failure.get() != 0);
            assertEquals(-2, failure.get());
        }
    }

    @Test
    public void secondLoadHasItsOwnWholeTimeout() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(Servers.PROPERTY_SERVER_URL, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // A 1000 ms timeout per load.
            SplashAd splashAd = new SplashAd(context, new SplashConfig.Builder().setAdTimeout(1000).build());
            AtomicInteger failure = new AtomicInteger();
            ISplashAdListener listener = new ISplashAdListener() {
                @Override
                public void onSplashAdLoadSuccess() {
                }

                @Override
                public void onSplashAdLoadFailed(int errorCode) {
                    failure.set(errorCode);
                }
            };
            splashAd.loadAd("tag", listener);
            // The second load starts 600 ms into the first, which still has 400 ms left.
            Thread.sleep(600);
            long secondLoad = System.nanoTime();
            splashAd.loadAd("tag", listener);
            AdServer.waitFor(() -> failure.get() != 0);
            assertEquals(-2, failure.get());
            // Not when the first load's timer would have run out, 400 ms after the second load.
            assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - secondLoad) >= 800);
        }
    }

    @Test
    public void showIntoNoContainerReportsTheFailedShow() throws Exception {
        // Default config against the working backend, so the load succeeds.
        SplashAd splashAd = new SplashAd(context, new SplashConfig.Builder().build());
        AtomicBoolean loaded = new AtomicBoolean();
        splashAd.loadAd("tag", new ISplashAdListener() {
            @Override
            public void onSplashAdLoadSuccess() {
                loaded.set(true);
            }

            @Override
            public void onSplashAdLoadFailed(int errorCode) {
            }
        });
        AdServer.waitFor(loaded::get);
        AtomicInteger failure = new AtomicInteger();
        // A null container makes the show fail, and the failure code goes to
        // onSplashViewShowFailed.
        splashAd.showAd(null, new ISplashUIListener() {
            @Override
            public void onSplashViewShown() {
            }

            @Override
            public void onSplashSkiped() {
            }

            @Override
            public void onSplashClicked() {
            }

            @Override
            public void onSplashViewDismissed() {
            }

            @Override
            public void onSplashViewShowFailed(int errorCode) {
                failure.set(errorCode);
            }
        });
        // Runs whatever the show posted to the main looper before checking the code.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, failure.get());
    }

    @Test
    public void postRequestGivesUpAfterItsTimeout() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            // A POST with one parameter to the silent socket, so it can only end by timing out.
            HttpRequest request = HttpRequest.build("http://127.0.0.1:" + silent.getLocalPort() + "/post/v3");
            request.setMethod(HttpRequest.Method.POST);
            request.addParam("v", "3.1");
            // Runs on another thread so that a hang fails the get after 5 seconds instead of
            // blocking the test. performRequest must return null after its 300 ms timeout.
            CompletableFuture<Object> response = CompletableFuture.supplyAsync(
                    () -> new URLClient().performRequest(request, 300));
            assertNull(response.get(5, TimeUnit.SECONDS));
        }
    }
}
