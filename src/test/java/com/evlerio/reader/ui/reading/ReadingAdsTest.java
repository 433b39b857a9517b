/*
 * Tests the reader's ad pages and bottom banners under Robolectric in two ways. End to end,
 * DkMainActivity is launched with a book link against the AdServer rule, and pages are turned with
 * taps. Directly, a ReadingAdManager is built over proxy hosts whose answers come from the screen
 * and hostState maps. setUp points the web-service base URL at the ad server and clears singletons
 * before each test, and tearDown undoes the CloudManager ad-free fields some tests change. launch
 * or fakeReader must run first, because navigate, turn, pageAd and bottomAd read the controller
 * and activity they set.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.core.app.AppContext;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.Screen;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.appconfig.CloudConfig;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.ad.AdEventTracker;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.AdDownloadManager;
import com.evlerio.reader.domain.ad.AdItemStyleResolver;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;
import com.evlerio.reader.domain.cloud.AdFreeInfo;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.evlerio.res.R;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.xiaomi.ad.sdk.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The reading ads: through the reader opened by the app's link, and the branches they rest on
 * through ReadingAdManager with a stand-in reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingAdsTest {
    /**
     * Opening this link leaves the reader at its page counter 1/4, which every end-to-end test
     * waits for before turning.
     */
    private static final String BOOK = "dkmiyue://bookshelf/open?book_id=1001";
    @Rule
    public AdServer adServer = new AdServer();
    /**
     * Answers for the ReadingBrightnessFeature proxy, keyed by method name and filled by
     * fakeReader.
     */
    private final Map<String, Object> screen = new HashMap<>();
    /**
     * Answers for the ReadingAdHost proxy; the proxy reads the map on each call, so a later put
     * such as getCurrentPage 3 takes effect at once.
     */
    private final Map<String, Object> hostState = new HashMap<>();
    private ActivityController<DkMainActivity> controller;
    private DkMainActivity activity;
    private Context host;
    private ReadingAdManager manager;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answers.get(method.getName()));
    }

    /**
     * The reading screen's context: its reading feature, the activity's other features.
     */
    private static class Host extends ContextWrapper implements AppContext {
        /**
         * Offered ahead of the activity for any feature class it is an instance of.
         */
        private final Object feature;

        Host(DkMainActivity activity, Object feature) {
            super(activity);
            this.feature = feature;
        }

        @Override
        public <T> T queryFeature(Class<T> featureClass) {
            // The proxy implements only ReadingBrightnessFeature, so every other feature query
            // falls to the wrapped activity, which the cast requires to be an AppContext.
            return featureClass.isInstance(feature) ? featureClass.cast(feature)
                    : ((AppContext) getBaseContext()).queryFeature(featureClass);
        }
    }

    @Before
    public void setUp() {
        // Sends all web-service calls to the local ad server; commitPrefs stores the value before
        // any launch reads it.
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, adServer.server.getUrl());
        ReaderEnv.get().commitPrefs();
        // Clearing these singletons makes each test build fresh instances instead of inheriting an
        // earlier test's state.
        ReflectionHelpers.setStaticField(StartupPermissions.class, "instance", null);
        ReflectionHelpers.setStaticField(BookshelfManager.class, "instance", null);
        DkApp.get().setWebAccessConfirmed(true);
        DkSharedStorageManager.get().setUserType("3");
        // Releases the tracker so each test starts with it released.
        AdEventTracker.get().release();
    }

    @After
    public void tearDown() {
        // Puts back the zero ad-free time and the unsubscribed state, since
        // adFreeTimeAndTheSubscriptionKeepEveryAdAway changes both.
        ReflectionHelpers.setField(CloudManager.getInstance(), "adFreeInfo", new AdFreeInfo(0, 0));
        ReflectionHelpers.setField(CloudManager.getInstance(), "adBlockSubscribed", false);
    }

    /**
     * A stand-in reading screen over the main activity, and a manager for it.
     */
    private void fakeReader() {
        // setup() drives the activity through its start-up lifecycle, so it is resumed when the
        // host wraps it.
        activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
        screen.put("getTextColor", Color.RED);
        // The manager may read this as the cap on ads; ten is enough for the five pages the
        // template test takes.
        screen.put("getMaxAdCount", 10);
        screen.put("getAdBackground", new ColorDrawable(Color.YELLOW));
        screen.put("getPageAnimationMode", PageAnimationMode.PAGE);
        // The Host hands out the proxy as the reading feature, so the colours and background above
        // reach the ad views.
        host = new Host(activity, fake(ReadingBrightnessFeature.class, screen));
        // The host reports ads as enabled and showable, at page 0.
        hostState.put("isAdEnabled", true);
        hostState.put("canShowAd", true);
        hostState.put("getCurrentPage", 0);
        manager = new ReadingAdManager(fake(ReadingAdHost.class, hostState), new AdItemStyleResolver());
        // An empty config, so an earlier test's cloud() value does not leak into this one.
        cloud("{}");
    }

    private static void cloud(String json) {
        // Swaps the parsed config into AppConfigManager directly, without any fetch.
        ReflectionHelpers.setField(AppConfigManager.getInstance(), "cloudConfig", CloudConfig.parse(json));
    }

    /**
     * Starts the app up to the store home, with the link as the launch intent's data when one is
     * given: the reader opens its book.
     */
    private void launch(String link) throws Exception {
        // The link may be null, as in the banner test, which then sets the config before opening
        // the reader.
        controller = ReaderTest.start(link);
        activity = controller.get();
        Screen.settle();
    }

    /**
     * Opens the link as the app does, and as Android hands it back to the activity.
     */
    private void navigate(String link) throws Exception {
        activity.queryFeature(ReaderFeature.class).navigateSmoothly(link);
        // navigateSmoothly only starts an activity; handing that intent back with newIntent
        // delivers it to the running activity.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        AdServer.waitFor(() -> Screen.texts().contains("1/4"));
    }

    /**
     * Turns pages forward with a tap at the right below the ad, or back at the left.
     */
    private void turn(int pages) {
        // A negative count turns back as many pages as its magnitude.
        for (int i = 0; i < Math.abs(pages); i++) {
            // Taps at x 95 to go forward or x 5 to go back, both at height 80.
            Screen.tap(activity, pages > 0 ? 95 : 5, 80);
            Screen.settle();
        }
    }

    /**
     * The view in the place of the page shown, such as an ad; null on a page of the book.
     */
    private static View pageAd() {
        ReadingPageView page = Screen.views(ReadingPageView.class).get(0);
        // An ad is put into the first page view's customViewHolder, so an empty holder means a
        // book page.
        return page.customViewHolder.getChildCount() == 0 ? null : page.customViewHolder.getChildAt(0);
    }

    private View bottomAd() {
        // Tests check its isShown, and the banner test reads its text.
        return activity.findViewById(com.evlerio.common.R.id.reading__reading_bottom_ad_view__title);
    }

    /**
     * Runs the main looper and the web threads until the supplier gives a value (10 s at most).
     */
    private static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s limit.
        for (int i = 0; i < 500; i++) {
            T value = supplier.get();
            // A value counts when it is neither null nor Boolean.FALSE, so boolean suppliers can
            // be awaited too.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Runs the main looper 20 ms forward, while the sleep below gives background threads
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private View adPage() throws InterruptedException {
        // getAppAdView yields null until an ad is ready; each call asks for a new page, so five
        // calls give five ads in the template test.
        return await(() -> manager.getAppAdView(host));
    }

    private boolean requested(String part) {
        // A plain substring match over each logged request, so one part can hold method, path and
        // body, as in the reader's POST with its tagId.
        for (String request : adServer.server.getRequests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAdPageFollowsTheLastPageFromTheOwnPoolElseFromToutiao() throws Exception {
        launch(BOOK);
        AdServer.waitFor(() -> Screen.texts().contains("1/4"));
        turn(3);
        // The reader asked the ad server for its own ads.
        assertTrue(requested("POST /ad/v1/reader tagId=1.115.1.1"));
        // The page must hold an ad here, or pageAd() is null and this line throws.
        TextView summary = pageAd().findViewById(R.id.reading__app_ad_view__summary);
        assertEquals("限时免费阅读", summary.getText().toString());
        ReadingBrightnessFeature reader = activity.queryFeature(ReadingBrightnessFeature.class);
        // Text colour and background both come from the reading feature.
        assertEquals(reader.getTextColor(), summary.getCurrentTextColor());
        assertEquals(((ColorDrawable) reader.getAdBackground()).getColor(), ((ColorDrawable) pageAd().findViewById(
                R.id.reading__app_ad_view_constraint_layout).getBackground()).getColor());
        // The night's colours paint it anew.
        int dayText = reader.getTextColor();
        // The night switch repaints the view already on screen, with no new ad.
        reader.setNightMode(true);
        assertNotEquals(dayText, summary.getCurrentTextColor());
        assertEquals(reader.getTextColor(), summary.getCurrentTextColor());
        // The ad takes the page's place: no page number, no chapter state under it.
        assertFalse(Screen.texts().contains("4/4"));
        assertFalse(Screen.texts().contains("购买本章"));
        turn(1);
        // One more turn leaves the ad, and the counter shows 4/4 again.
        assertNull(pageAd());
        assertTrue(Screen.texts().contains("4/4"));

        // With no ad of its own at hand, the page comes from Toutiao; its close hides it.
        activity.onBackPressed();
        // The pool now answers with no ads, and the config sets an insert style, so the ad page
        // comes from ToutiaoAdManager.
        adServer.use("/ad/empty/");
        cloud("{\"insert_tt_style\":\"normal\"}");
        navigate(BOOK);
        turn(3);
        View ad = pageAd();
        assertTrue(ToutiaoAdManager.getInstance().isAdView(ad));
        Screen.click("关闭");
        // Closing only hides the view; it stays in the page's holder.
        assertEquals(View.INVISIBLE, ad.getVisibility());
    }

    @Test
    public void theAdPagesEntriesPlayTheRewardVideoAndTellHowToReadWithoutAdsAndItsCloseAsksTheTracker() throws Exception {
        launch(BOOK);
        AdServer.waitFor(() -> Screen.texts().contains("1/4"));
        turn(3);
        Screen.click("看视频免广告");
        // Runs the looper for the SDK's show time, so the reward finishes before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTSplashAd.SHOW_MILLIS));
        // The toast reports the minutes granted and left, both 0 here.
        assertEquals("获得0分钟免广告时间，当前剩余0分钟", ShadowToast.getTextOfLatestToast());
        Screen.click("如何免广告？");
        assertTrue(Screen.texts().contains("看完一段激励视频，即可获得一段免广告阅读时间。"));
        activity.onBackPressed();

        // On MIUI the ad closes once the ad server answers.
        ShadowBuild.setManufacturer("Xiaomi");
        Screen.click("关闭");
        View ad = pageAd();
        // Closing waits for the server, so the view turns invisible only after the looper and
        // threads run.
        await(() -> ad.getVisibility() == View.INVISIBLE);
        assertTrue(requested("GET /ad/track?event=close&id=r-20"));
    }

    @Test
    public void aRewardTheAdNetworkFailsToVerifyIsNotGranted() {
        fakeReader();
        ToutiaoAdManager ads = ToutiaoAdManager.getInstance();
        // The enabled flag and SDK object are saved so the finally block can restore them for
        // later tests.
        boolean enabled = ReflectionHelpers.getField(ads, "enabled");
        ads.enableAds(true);
        Object sdk = ReflectionHelpers.getField(ads, "adNative");
        List<TTRewardVideoAd> loaded = new ArrayList<>();
        // The SDK stand-in's reward video is kept, so that the test answers for the ad network.
        ReflectionHelpers.setField(ads, "adNative", new TTAdNative(activity) {
            @Override
            public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
                loaded.add(ReflectionHelpers.callConstructor(TTRewardVideoAd.class,
                        ReflectionHelpers.ClassParameter.from(AdSlot.class, slot)));
                listener.onRewardVideoAdLoad(loaded.get(0));
            }
        });
        List<String> heard = new ArrayList<>();
        try {
            // The callback proxy records each method name and returns null.
            ads.loadRewardVideo("reward", "体验豆", 0, (ToutiaoAdManager.RewardVideoCallback) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ToutiaoAdManager.RewardVideoCallback.class},
                    (proxy, method, args) -> {
                        heard.add(method.getName());
                        return null;
                    }));
            // The listener that loadRewardVideo gave the loaded ad, driven here as the ad network
            // would.
            TTRewardVideoAd.RewardAdInteractionListener network = ReflectionHelpers.getField(loaded.get(0), "listener");
            // A failed verification must not reach onRewarded; the next, passing one must.
            network.onRewardVerify(false, 0, "体验豆");
            assertFalse(heard.contains("onRewarded"));
            network.onRewardVerify(true, 0, "体验豆");
            assertTrue(heard.contains("onRewarded"));
        } finally {
            ReflectionHelpers.setField(ads, "adNative", sdk);
            ads.enableAds(enabled);
        }
    }

    @Test
    public void aTapOnAnAdOpensItsPageOrDownloadsItsAppOnceWhichTheBannerThenOpens() throws Exception {
        // The file provider keeps the folders of the first test that used it.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        launch(BOOK);
        AdServer.waitFor(() -> Screen.texts().contains("1/4"));
        turn(3);
        // Clicking the image opens the ad's landing page on the local server.
        pageAd().findViewById(R.id.reading__large_image_view__image).performClick();
        assertEquals(adServer.server.getUrl() + "/ad/landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The view and click events are sent in the background, so both are awaited.
        await(() -> requested("event=view&id=r-20") && requested("event=click&id=r-20"));

        // The next ad page has the pool's app ad: its button downloads the APK, once.
        turn(1);
        turn(-1);
        turn(1);
        Screen.click("下载");
        // The install intent is started from the application context, not the activity, so it is
        // awaited there.
        Intent install = await(() -> shadowOf(DkApp.get()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Screen.texts().contains("安装中"));
        ((TextView) pageAd().findViewById(R.id.reading__app_ad_view__download)).performClick();
        Screen.settle();
        assertEquals(1, adServer.server.getRequests().stream().filter(r -> r.contains("/ad/apk/game.apk")).count());

        // The installer adds the app: the banner offers to open it.
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        // Registers a launcher activity for the package, so a launch intent for it can resolve
        // once the added broadcast arrives.
        shadowOf(DkApp.get().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(DkApp.get().getPackageManager()).addIntentFilterForActivity(main, launcher);
        DkApp.get().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Screen.idle();
        assertTrue(Screen.texts().contains("立即打开"));
        // The dialog's positive button starts the game's main activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void onMiuiTheMarketsDownloadEndGoesOnToTheInstallAndItsCancelSaysSo() throws Exception {
        fakeReader();
        // With SDK ads off, every ad page comes from the pool.
        ToutiaoAdManager.getInstance().enableAds(false);
        // The first page is dropped; the pool's second ad has the download button.
        adPage();
        TextView button = adPage().findViewById(R.id.reading__app_ad_view__download);
        ShadowBuild.setManufacturer("Xiaomi");
        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        market.versionCode = 1914108;
        // The market app must be installed for the click to open its details page instead of
        // downloading.
        shadowOf(DkApp.get().getPackageManager()).installPackage(market);
        button.performClick();
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

        // The market tells of the app's download: done, then cancelled.
        AdDownloadManager.getInstance().notifyDone("r-6");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装中", ShadowToast.getTextOfLatestToast());
        assertEquals("下载", button.getText().toString());
        AdDownloadManager.getInstance().notifyCancelled("r-6");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersShowUnderThePageByPageCountAndOnTheTimer() throws Exception {
        // Launching without a link lets the config be set before the reader first opens.
        launch(null);
        cloud("{\"bottom_interval_style\":\"page\",\"bottom_interval_page_count\":3,\"bottom_order\":[\"yimi\"]}");
        navigate(BOOK);
        turn(2);
        assertFalse(bottomAd().isShown());
        // The fourth page asks the pool first, the next one shows its ad.
        turn(2);
        assertTrue(bottomAd().isShown());
        assertEquals("好书推荐", ((TextView) bottomAd()).getText().toString());

        // On the timer: it starts with the reader and runs while the reader is in front.
        activity.onBackPressed();
        cloud("{\"bottom_interval_style\":\"time\",\"bottom_order\":[\"yimi\"]}");
        navigate(BOOK);
        // Its first tick asks the pool first.
        AdServer.waitFor(() -> adServer.server.getRequests().stream()
                .filter(r -> r.contains("tagId=1.115.2.1")).count() == 2);
        Screen.settle();
        assertFalse(bottomAd().isShown());
        // Pausing and resuming restarts the timer, whose next tick shows the banner.
        controller.pause().resume();
        AdServer.waitFor(() -> bottomAd().isShown());
    }

    @Test
    public void adFreeTimeAndTheSubscriptionKeepEveryAdAway() throws Exception {
        // Thirty ad-free minutes that end a minute from now.
        ReflectionHelpers.setField(CloudManager.getInstance(), "adFreeInfo",
                new AdFreeInfo(30, System.currentTimeMillis() + 60000));
        launch(BOOK);
        AdServer.waitFor(() -> Screen.texts().contains("1/4"));
        turn(3);
        // After three turns the counter shows 4/4, so no ad page took that place.
        assertTrue(Screen.texts().contains("4/4"));
        activity.onBackPressed();

        ReflectionHelpers.setField(CloudManager.getInstance(), "adFreeInfo", new AdFreeInfo(0, 0));
        ReflectionHelpers.setField(CloudManager.getInstance(), "adBlockSubscribed", true);
        navigate(BOOK);
        turn(3);
        assertTrue(Screen.texts().contains("4/4"));
        // Neither the ad-free time nor the subscription let the reader send a single ad request.
        assertFalse(requested("/ad/v1/reader"));
    }

    @Test
    public void adPagesOfTheOwnPoolLayOutEachTemplate() throws Exception {
        fakeReader();
        ToutiaoAdManager.getInstance().enableAds(false);
        List<Integer> templates = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            templates.add(((AdItem) adPage().getTag()).templateType);
        }
        // The pool serves its ads in this order, one template per ad page.
        assertEquals(List.of(20, 6, 4, 7, 60), templates);
        // Each of the five pages counts as one fill.
        assertEquals(5, manager.getFillCount());
    }

    @Test
    public void aPageBannerCancelsTheTimerWhichStartsAgainAfter() throws Exception {
        fakeReader();
        FrameLayout bottom = new FrameLayout(host);
        BottomAdBanner banner = new BottomAdBanner(bottom);
        cloud("{\"bottom_interval_style\":\"page\",\"bottom_interval_page_count\":3,\"bottom_order\":[\"yimi\"]}");
        // Page 3 matches the interval of 3, so showPageAd can succeed; it is awaited until the
        // pool answers.
        hostState.put("getCurrentPage", 3);
        await(() -> manager.showPageAd(host, banner));
        banner.dismiss();
        cloud("{\"bottom_interval_style\":\"time\",\"bottom_order\":[\"yimi\"]}");
        // After a page banner is dismissed, a time banner may show again.
        assertTrue(manager.showTimeAd(host, banner));
        await(() -> bottom.getVisibility() == View.VISIBLE);
        banner.dismiss();
        cloud("{\"bottom_interval_style\":\"page\",\"bottom_interval_page_count\":3,\"bottom_order\":[\"yimi\"]}");
        // Not awaited; the timer must still start again afterwards.
        manager.showPageAd(host, banner);
        banner.dismiss();
        cloud("{\"bottom_interval_style\":\"time\",\"bottom_order\":[\"yimi\"]}");
        assertTrue(manager.showTimeAd(host, banner));
        await(() -> bottom.getVisibility() == View.VISIBLE);
        // Stops the manager so its timer does not run on into later tests.
        manager.onStop();
    }

    @Test
    public void downloadBannerKeepsThreeIconsAndGivesATrimmedAppANewOne() {
        fakeReader();
        FrameLayout stub = new FrameLayout(host);
        // The banner puts its icon container into the stub.
        new AdDownloadBanner((AppContext) host).attach(stub);
        ViewGroup icons = stub.findViewById(com.evlerio.common.R.id.reading__miui_reading_download_apk_view__container);
        View newest = null;
        for (String app : new String[]{"a", "b", "c", "d", "a"}) {
            AdDownloadManager.getInstance().cacheJson(app, new JSONObject(Map.of("icon", "icon-" + app, "name", app)));
            // Each app gets cached details and the same status before the looper delivers the
            // update.
            AdDownloadManager.getInstance().postStatus(app, -2, 10);
            shadowOf(Looper.getMainLooper()).idle();
            // The newest icon sits at index 0, so this keeps the view made for d.
            newest = app.equals("d") ? icons.getChildAt(0) : newest;
        }
        // "a", trimmed when "d" came, comes back with a new icon.
        assertEquals(3, icons.getChildCount());
        assertNotSame(newest, icons.getChildAt(0));
    }
}
