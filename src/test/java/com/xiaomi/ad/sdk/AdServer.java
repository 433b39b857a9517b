package com.xiaomi.ad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlerio.backend.BackendServer;
import com.xiaomi.ad.sdk.common.network.Servers;

import com.xiaomi.ad.sdk.splash.internal.SplashAdResourceRepository;
import com.xiaomi.ad.sdk.splash.network.SplashAdServer;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The stand-in ad server for a test: the backend stand-in, with the ad SDK's server setting
 * pointed at its ad folder (or another folder of the data).
 */
public class AdServer extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        ReflectionHelpers.setStaticField(Analytics.class, "instance", null);
        ReflectionHelpers.setStaticField(SplashAdResourceRepository.class, "sInstance", null);
        server = BackendServer.start(new File("stubs/backend"));
        use("/ad/");
        // The first request of a test JVM loads many classes; the splash timeout is one second.
        new SplashAdServer().requestSplashAd(RuntimeEnvironment.getApplication(), "warm-up");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(Servers.PROPERTY_SERVER_URL);
    }

    public void use(String folder) {
        System.setProperty(Servers.PROPERTY_SERVER_URL, server.getUrl() + folder);
    }

    /**
     * The last splash ad action of that name tracked so far, or null.
     */
    public static AdAction tracked(String name) {
        AdAction found = null;
        for (Action action : Analytics.getInstance(null).getTrackedActions()) {
            if ("splashAd".equals(action.category) && name.equals(action.name)) {
                found = (AdAction) action;
            }
        }
        return found;
    }

    /**
     * Runs the main looper, its clock and the SDK's threads until the condition holds (at most 10
     * seconds).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
