package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.Screen;
import com.evlerio.reader.appconfig.AppConfigManager;
import com.evlerio.reader.appconfig.CloudConfig;
import com.evlerio.reader.domain.ad.AdEventTracker;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.AdDownloadManager;
import com.evlerio.reader.domain.ad.AdItemStyleResolver;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;
import com.evlerio.reader.domain.cloud.AdFreeInfo;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.res.R;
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
 * The reading ads through ReadingAdManager, on the main activity with a stand-in reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingAdsTest {
    @Rule
    public AdServer adServer = new AdServer();
    private final Map<String, Object> screen = new HashMap<>();
    private final Map<String, Object> hostState = new HashMap<>();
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
        private final Object feature;

        Host(DkMainActivity activity, Object feature) {
            super(activity);
            this.feature = feature;
        }

        @Override
        public <T> T queryFeature(Class<T> featureClass) {
            return featureClass.isInstance(feature) ? featureClass.cast(feature)
                    : ((AppContext) getBaseContext()).queryFeature(featureClass);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
        screen.put("getTextColor", Color.RED);
        screen.put("getMaxAdCount", 10);
        screen.put("getAdBackground", new ColorDrawable(Color.YELLOW));
        screen.put("getPageAnimationMode", PageAnimationMode.PAGE);
        screen.put("getValidBrightness", 50);
        host = new Host(activity, fake(ReadingBrightnessFeature.class, screen));
        hostState.put("canShowAd", true);
        hostState.put("isAdEnabled", true);
        hostState.put("getCurrentPage", 0);
        manager = new ReadingAdManager(fake(ReadingAdHost.class, hostState), new AdItemStyleResolver());
        AdEventTracker.get().release();
        cloud("{}");
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(CloudManager.getInstance(), "adFreeInfo", new AdFreeInfo(0, 0));
        ReflectionHelpers.setField(CloudManager.getInstance(), "adBlockSubscribed", false);
    }

    private static void cloud(String json) {
        ReflectionHelpers.setField(AppConfigManager.getInstance(), "cloudConfig", CloudConfig.parse(json));
    }

    /**
     * Runs the main looper and the web threads until the supplier gives a value (10 s at most).
     */
    private static <T> T await(Supplier<T> supplier) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            T value = supplier.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private View adPage() throws InterruptedException {
        return await(() -> manager.getAppAdView(host));
    }

    private boolean requested(String part) {
        for (String request : adServer.server.getRequests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adPagesComeFromTheOwnPoolOneOfEachTemplateElseFromToutiao() throws Exception {
        // With no ad of its own at hand the page comes from Toutiao, themed as well.
        adServer.use("/ad/empty/");
        ToutiaoAdManager.getInstance().enableAds(true);
        cloud("{\"insert_tt_style\":\"normal\"}");
        View page = adPage();
        assertTrue(ToutiaoAdManager.getInstance().isAdView(page));
        assertEquals(Color.RED, ((TextView) page.findViewById(R.id.reading__app_ad_view__summary)).getCurrentTextColor());

        adServer.use("/ad/");
        ToutiaoAdManager.getInstance().enableAds(false);
        page = adPage();
        assertTrue(requested("POST /ad/v1/reader tagId=1.115.1.1"));
        TextView summary = page.findViewById(R.id.reading__app_ad_view__summary);
        assertEquals("限时免费阅读", summary.getText().toString());
        assertEquals(Color.RED, summary.getCurrentTextColor());
        assertSame(screen.get("getAdBackground"), page.findViewById(R.id.reading__app_ad_view_constraint_layout).getBackground());
        assertEquals(1, manager.getFillCount());

        List<Integer> templates = new ArrayList<>();
        templates.add(((AdItem) page.getTag()).templateType);
        for (int i = 0; i < 4; i++) {
            page = adPage();
            templates.add(((AdItem) page.getTag()).templateType);
        }
        assertEquals(List.of(20, 6, 4, 7, 60), templates);
        assertTrue(page instanceof FrameLayout && page.findViewById(R.id.reading__video_view__video) instanceof AdVideoView);
    }

    @Test
    public void closeAsksTheTrackerOnMiuiAndRewardEntryPlaysTheVideo() throws Exception {
        View page = adPage();
        ShadowBuild.setManufacturer("Xiaomi");
        page.findViewById(R.id.reading__app_ad_view__close).performClick();
        await(() -> page.getVisibility() == View.INVISIBLE);
        assertTrue(requested("GET /ad/track?event=close&id=r-20"));

        ToutiaoAdManager.getInstance().enableAds(true);
        page.findViewById(R.id.reading__app_ad_view__show_reward_video).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTSplashAd.SHOW_MILLIS));
        assertEquals("获得0分钟免广告时间，当前剩余0分钟", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.reading__app_ad_view__no_ad_desc).performClick();
        assertTrue(Screen.texts().contains("看完一段激励视频，即可获得一段免广告阅读时间。"));
    }

    @Test
    public void adFreeTimeAndSubscriptionSuppressEveryAd() throws Exception {
        FrameLayout bottom = new FrameLayout(host);
        BottomAdBanner banner = new BottomAdBanner(bottom);
        cloud("{\"bottom_interval_style\":\"time\"}");
        ReflectionHelpers.setField(CloudManager.getInstance(), "adFreeInfo",
                new AdFreeInfo(30, System.currentTimeMillis() + 60000));
        assertNull(manager.getAppAdView(host));
        assertFalse(manager.showTimeAd(host, banner));
        ReflectionHelpers.setField(CloudManager.getInstance(), "adFreeInfo", new AdFreeInfo(0, 0));
        ReflectionHelpers.setField(CloudManager.getInstance(), "adBlockSubscribed", true);
        assertNull(manager.getAppAdView(host));
        assertFalse(manager.showTimeAd(host, banner));
        Thread.sleep(100);
        assertFalse(requested("/ad/v1/reader"));
    }

    @Test
    public void bottomBannersShowByPageCountAndOnTheTimer() throws Exception {
        FrameLayout bottom = new FrameLayout(host);
        BottomAdBanner banner = new BottomAdBanner(bottom);
        cloud("{\"bottom_interval_style\":\"page\",\"bottom_interval_page_count\":3,\"bottom_order\":[\"yimi\"]}");
        hostState.put("getCurrentPage", 2);
        assertFalse(manager.showPageAd(host, banner));
        assertEquals(View.GONE, bottom.getVisibility());
        hostState.put("getCurrentPage", 3);
        await(() -> manager.showPageAd(host, banner));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("好书推荐", ((TextView) bottom.findViewById(
                com.evlerio.common.R.id.reading__reading_bottom_ad_view__title)).getText().toString());
        bottom.findViewById(com.evlerio.common.R.id.reading__reading_bottom_ad_view__ad_label).performClick();
        assertEquals(View.GONE, bottom.getVisibility());

        // On the timer; a page ad in between cancels it, and the timer starts again after.
        cloud("{\"bottom_interval_style\":\"time\",\"bottom_order\":[\"yimi\"]}");
        assertTrue(manager.showTimeAd(host, banner));
        await(() -> bottom.getVisibility() == View.VISIBLE);
        banner.dismiss();
        cloud("{\"bottom_interval_style\":\"page\",\"bottom_interval_page_count\":3,\"bottom_order\":[\"yimi\"]}");
        manager.showPageAd(host, banner);
        banner.dismiss();
        cloud("{\"bottom_interval_style\":\"time\",\"bottom_order\":[\"yimi\"]}");
        assertTrue(manager.showTimeAd(host, banner));
        await(() -> bottom.getVisibility() == View.VISIBLE);
        manager.onStop();
    }

    @Test
    public void linkAdTapOpensItsPageAndIsCountedAndTracked() throws Exception {
        View page = adPage();
        manager.onAdClicked(page);
        assertEquals(1, manager.getShownCount());
        page.findViewById(R.id.reading__large_image_view__image).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(adServer.server.getUrl() + "/ad/landing.html", opened.getDataString());
        assertEquals(1, manager.getClickedCount());
        await(() -> requested("event=view&id=r-20") && requested("event=click&id=r-20"));
    }

    @Test
    public void appAdDownloadsItsApkOnceInstallsItAndOpensIt() throws Exception {
        // The file provider keeps the folders of the first test that used it.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        adPage();
        View page = adPage();
        TextView button = page.findViewById(R.id.reading__app_ad_view__download);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        Intent install = await(() -> shadowOf(DkApp.get()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        FrameLayout stub = new FrameLayout(host);
        activity.addContentView(stub, new ViewGroup.LayoutParams(-1, -1));
        new AdDownloadBanner((AppContext) host).attach(stub);
        button.performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        long apkRequests = adServer.server.getRequests().stream().filter(r -> r.contains("/ad/apk/game.apk")).count();
        assertEquals(1, apkRequests);
        assertEquals(1, manager.getCloseCount());
        assertTrue(Screen.texts().contains("安装中"));

        // The installer adds the app: the banner offers to open it.
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(DkApp.get().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(DkApp.get().getPackageManager()).addIntentFilterForActivity(main, launcher);
        DkApp.get().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.texts().contains("立即打开"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Installed, the ad's button says open, and a tap on the ad opens the app.
        button.performClick();
        assertEquals("打开", button.getText().toString());
        page.findViewById(R.id.reading__single_image_view__image).performClick();
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void downloadBannerKeepsThreeIconsAndGivesATrimmedAppANewOne() {
        FrameLayout stub = new FrameLayout(host);
        new AdDownloadBanner((AppContext) host).attach(stub);
        ViewGroup icons = stub.findViewById(com.evlerio.common.R.id.reading__miui_reading_download_apk_view__container);
        View newest = null;
        for (String app : new String[]{"a", "b", "c", "d", "a"}) {
            AdDownloadManager.getInstance().cacheJson(app, new JSONObject(Map.of("icon", "icon-" + app, "name", app)));
            AdDownloadManager.getInstance().postStatus(app, -2, 10);
            shadowOf(Looper.getMainLooper()).idle();
            newest = app.equals("d") ? icons.getChildAt(0) : newest;
        }
        // "a", trimmed when "d" came, comes back with a new icon.
        assertEquals(3, icons.getChildCount());
        assertNotSame(newest, icons.getChildAt(0));
    }
}
