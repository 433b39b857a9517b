/*
 * Checks the toutiao splash provider run through AdProviderChain on a FrameLayout added over a
 * bare activity's window. initAds sets up the ad manager and swaps in a cloud config parsed from
 * the test's JSON. showSplash builds an AdContainer whose finish listener counts into finished.
 * Each test then moves the main looper's clock and checks when that count reaches one. The cases
 * are the normal style shown for its full time with its Umeng events, an express slot given an
 * empty id, ads switched off, and an SDK that loads a null ad.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.ad.AdEventReporter;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.appconfig.BookshelfAd;
import com.evlerio.reader.appconfig.CloudConfig;
import com.evlerio.reader.domain.ad.AdContainer;
import com.evlerio.reader.domain.ad.ShowFinishListener;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoSplashProviderTest {
    /**
     * Fields are built per test instance, so each test gets its own activity and container.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Counts doFinishShow calls; every test expects exactly one by its end.
     */
    private int finished;

    private ToutiaoAdManager initAds(boolean adsEnabled, String cloudConfig) {
        // The ad manager is initialised first, because AppConfigManager.init takes its instance.
        ToutiaoAdManager.init(activity.getApplicationContext(), adsEnabled);
        AppConfigManager.init(UmengManager.get(), ToutiaoAdManager.getInstance());
        // The cloud config is replaced by reflection, so splash_tt_style comes from the test's
        // JSON.
        ReflectionHelpers.setField(AppConfigManager.getInstance(), "cloudConfig", CloudConfig.parse(cloudConfig));
        return ToutiaoAdManager.getInstance();
    }

    /**
     * The start's splash: a chain of the toutiao provider on a container over the window.
     */
    private void showSplash(String placement) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container);
        AdContainer ad = new AdContainer(container, new ShowFinishListener() {
            @Override
            public void doFinishShow() {
                finished++;
            }
        }, new AdEventReporter(ReaderEnv.get(), UmengManager.get(), StatisticsAgent.getInstance()), placement);
        AdProviderChain<Boolean> chain = new AdProviderChain<>();
        chain.registerProviders(new ToutiaoSplashProvider(ad));
        // The adsOff test also passes this assertion, so success means the chain took the load,
        // not that an ad appeared.
        assertTrue(chain.loadWithOrder(new String[]{"toutiao"}).success);
        // Runs only tasks already due without moving the clock, so any delayed finish stays
        // pending.
        idleFor(0);
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void normalStyleSplashIsShownCountedAndFinishedAtItsEnd() {
        initAds(true, "{\"splash_tt_style\":\"normal\"}");
        showSplash("start_");
        // The stand-in's ad view and the app's logo below it.
        assertEquals(2, container.getChildCount());
        assertEquals(0, finished);
        // After SHOW_MILLIS the normal splash ends and the listener runs once.
        idleFor(TTSplashAd.SHOW_MILLIS);
        assertEquals(1, finished);
        List<String> events = UmengManager.get().getEvents();
        // The request and expose events carry the placement passed to showSplash, while the
        // fetched event does not.
        assertTrue(events.contains("QA_AD {request=others_start_YOUR_SPLASH_AD_ID}"));
        assertTrue(events.contains("QA_AD {fetched=others_YOUR_SPLASH_AD_ID}"));
        assertTrue(events.contains("QA_AD {expose=others_start_YOUR_SPLASH_AD_ID}"));
    }

    @Test
    public void expressSlotErrorFinishesTheSplashAfterADelay() throws Exception {
        initAds(true, "{\"splash_tt_style\":\"express\"}");
        BookshelfAd config = BookshelfAd.fromJson(new JSONObject("{\"ad_id\":{}}"));
        // The parsed express slot id is overwritten, so the request event names only the error_
        // placement.
        ReflectionHelpers.setField(config.getAdId(), "splashExpress", "");
        AppConfigManager.getInstance().getBookshelfAd().setValue(config);
        showSplash("error_");
        assertTrue(UmengManager.get().getEvents().contains("QA_AD {request=others_error_}"));
        assertEquals(0, finished);
        // The error path finishes only after DisplayUtils.getDelay(2) has passed, so finished is
        // still 0 before it.
        idleFor(DisplayUtils.getDelay(2));
        assertEquals(1, finished);
    }

    @Test
    public void adsOffFinishesTheSplash() {
        initAds(false, "{}");
        showSplash("off_");
        // With ads off, the finish runs inside showSplash's idleFor(0), with no clock advance.
        assertEquals(1, finished);
    }

    @Test
    public void nullAdFinishesTheSplash() {
        ToutiaoAdManager manager = initAds(true, "{}");
        // The replaced adNative answers every splash load at once with a null ad.
        ReflectionHelpers.setField(manager, "adNative", new TTAdNative(activity) {
            @Override
            public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
                listener.onSplashAdLoad(null);
            }
        });
        showSplash("null_");
        // A null ad ends the splash after the same delay as the express error.
        idleFor(DisplayUtils.getDelay(2));
        assertEquals(1, finished);
    }
}
