/*
 * Runs the reading menu under Robolectric against a local backend stub. setUp points the web
 * service base URL and the ad server property at the stub, and it clears the cached permission and
 * bookshelf singletons so each test starts fresh. Each test opens a book by its deep link, waits
 * for the book's text and taps the page middle. It then clicks a labelled entry and checks the
 * screen texts, toasts, shelf state, audio player, animation or backend request log. tearDown
 * stops the stub and clears the ad property.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evlerio.backend.BackendServer;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.Screen;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.audio.AudioPlayer;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.evlerio.reader.domain.shortcut.ShortcutTest;
import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.common.network.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.GregorianCalendar;

/**
 * The reading menu's entries, each reached as a user does: the book opened from its link, a tap
 * in the middle of its page, a tap on the entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingMenuTest {
    private BackendServer backend;
    private DkMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Serves canned replies from the stubs/backend directory; its URL becomes the base for
        // store, market and chapter requests.
        backend = BackendServer.start(new File("stubs/backend"));
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        // Committed before any activity starts, so the stored URL is in place when the first
        // request is built.
        ReaderEnv.get().commitPrefs();
        // The /ad/empty/ path gives the ad SDK nothing to show, so no splash sits between the deep
        // link and the book page.
        System.setProperty(Servers.PROPERTY_SERVER_URL, backend.getUrl() + "/ad/empty/");
        // Nulling the cached instances makes each test build new ones, so a permission answer or a
        // shelf entry from an earlier test does not carry over.
        ReflectionHelpers.setStaticField(StartupPermissions.class, "instance", null);
        ReflectionHelpers.setStaticField(BookshelfManager.class, "instance", null);
        // Each test starts without an ad-free subscription; the VIP label test switches it on
        // before opening its book.
        ReflectionHelpers.setField(CloudManager.getInstance(), "adBlockSubscribed", false);
        DkApp.get().setWebAccessConfirmed(true);
        DkSharedStorageManager.get().setUserType("3");
    }

    @After
    public void tearDown() {
        backend.stop();
        // Cleared so the ad server URL does not leak into later test classes in the same JVM.
        System.clearProperty(Servers.PROPERTY_SERVER_URL);
    }

    /**
     * Opens the book from its link and, once its page shows the text, taps the middle of the page.
     */
    private void open(String bookId, String text) throws Exception {
        // Launches the main activity through the deep link and keeps the activity, because later
        // checks look up its views by id.
        activity = ReaderTest.start("dkmiyue://bookshelf/open?book_id=" + bookId).get();
        // waitFor polls until the predicate holds, and matching the chapter text shows the book
        // page is in front before the tap.
        AdServer.waitFor(() -> Screen.texts().toString().contains(text));
        tapMiddle();
    }

    private void tapMiddle() {
        // Tapping at 50, 50 toggles the menu; the slide show test taps at 90, 50 instead to turn a
        // frame.
        Screen.tap(activity, 50, 50);
        // Runs pending work so the menu's shown or hidden state is final before any assertion
        // reads the screen.
        Screen.settle();
    }

    private boolean menuShown() {
        // The brightness label sits on the menu's bottom bar, so its absence also tells when a
        // panel or the slide show has replaced that bar.
        return Screen.texts().contains("亮度");
    }

    @Test
    public void aTemporaryBookIsAddedFromTheSideButtonWhichFades() throws Exception {
        open("1002", "第一章 雨巷");
        // Looked up before the click so the same view can be checked once the book is on the
        // shelf.
        View side = activity.findViewById(R.id.reading__reading_menu_bottom_view__add_bookshelf);
        Screen.click("加入书架");
        // A successful add closes the menu, shows its toast and clears the book's temporary flag.
        assertFalse(menuShown());
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        assertFalse(BookshelfManager.get().getBook("1002").isTemporary());

        // On the shelf, the side button fades when the menu shows; a second tap closes it.
        tapMiddle();
        assertTrue(menuShown());
        // While the menu is up, the side button stays in the layout but is INVISIBLE.
        assertEquals(View.INVISIBLE, side.getVisibility());
        tapMiddle();
        assertFalse(menuShown());
    }

    @Test
    public void reportOpensTheFeedbackPage() throws Exception {
        open("1002", "第一章 雨巷");
        Screen.click("更多");
        // The more panel hides the side button at once.
        assertFalse(Screen.texts().contains("加入书架"));
        Screen.click("举报");
        assertFalse(menuShown());
        // The menu is closed yet the label is still on screen, which can only come from the
        // feedback page it opened.
        assertTrue(Screen.texts().contains("举报"));
    }

    @Test
    public void theBookIntroductionIsTheStoresPageOfTheBook() throws Exception {
        open("1001", "第一章 出发");
        Screen.click("更多");
        Screen.click("书籍简介");
        // Screen.texts reports a web view as "[web url]"; the store URL carries the book id 1001
        // and sub_type=2.
        assertTrue(Screen.texts().contains("[web " + backend.getUrl() + "/hs/market/book?book_id=1001&sub_type=2]"));
    }

    @Test
    public void theVipEntryOpensTheBillingPage() throws Exception {
        open("1002", "第一章 雨巷");
        Screen.click("会员免广告");
        assertFalse(menuShown());
        assertTrue(Screen.texts().contains("会员"));
    }

    @Test
    public void theVipLabelShowsTheEndOfAHeldSubscription() throws Exception {
        // The subscription and its end time are set on CloudManager directly. GregorianCalendar
        // months are zero-based, so month 0 is January, and the label shows that day as
        // year-month-day.
        ReflectionHelpers.setField(CloudManager.getInstance(), "adBlockSubscribed", true);
        ReflectionHelpers.setField(CloudManager.getInstance(), "vipInfo",
                new CloudManager.VipInfo(new GregorianCalendar(2030, 0, 2).getTimeInMillis()));
        open("1002", "第一章 雨巷");
        assertTrue(Screen.texts().contains("免广告至2030-01-02"));
    }

    @Test
    public void buyingALimitedBookOpensItsPromotionInAPopup() throws Exception {
        open("1002", "第一章 雨巷");
        Screen.click("购买");
        // The popup loads the market pay URL with item=book and transparent=1.
        assertTrue(Screen.texts().contains("[web " + backend.getUrl() + "/hs/market/pay?item=book&transparent=1]"));
    }

    @Test
    public void buyingWithoutTheStorePromptsTheNetworkError() throws Exception {
        open("1002", "第一章 雨巷");
        // Stopping the stub after the book is open makes only the buy request fail, which yields
        // the network error toast and no pay page.
        backend.stop();
        Screen.click("购买");
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(Screen.texts().toString().contains("/hs/market/pay"));
    }

    @Test
    public void theSlideShowShowsAComicFrameByFrameWithItsOptions() throws Exception {
        open("1005", "【一】");
        Screen.click("幻灯片");
        assertTrue(Screen.texts().contains("【一】灯塔下，阿海望着灯光。"));
        // The tap on the right side turns the slide show to the next frame.
        Screen.tap(activity, 90, 50);
        assertTrue(Screen.texts().contains("【二】老人说：今晚有雾。"));

        // In the mode, the menu offers its options in place of the brightness.
        tapMiddle();
        assertFalse(menuShown());
        Screen.click("设置");
        assertTrue(Screen.texts().contains("阅读设置"));
        // Back closes the settings page, and the next middle tap brings the mode's menu up again.
        activity.onBackPressed();
        tapMiddle();
        Screen.click("幻灯片");
        // A second click on the slide show entry leaves the mode, so the frame text is gone and
        // the chapter title shows again.
        assertFalse(Screen.texts().contains("【二】老人说：今晚有雾。"));
        assertTrue(Screen.texts().contains("第一话 灯塔"));
    }

    @Test
    public void theAudioOfAnAudioBookPlaysAndPauses() throws Exception {
        open("1006", "第一章 夜渡");
        Screen.click("朗读");
        assertTrue(AudioPlayer.get().isPlaying());
        assertFalse(menuShown());
        tapMiddle();
        // Once the menu is back, the play button reports playback through its selected state.
        assertTrue(activity.findViewById(R.id.reading__reading_menu_bottom_view_epub__play_audio).isSelected());
        Screen.click("朗读");
        // The second click pauses playback rather than stopping it.
        assertEquals(AudioPlayer.PlayerStatus.PAUSED, AudioPlayer.get().getStatus());
    }

    @Test
    public void theDownloadFetchesTheChaptersWhileItsIconAnimates() throws Exception {
        open("1001", "第一章 出发");
        ImageView icon = activity.findViewById(R.id.reading__reading_menu_view__download);
        // The cast holds only while the download icon's drawable is an AnimationDrawable;
        // otherwise the test fails with ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) icon.getDrawable();
        Book book = BookshelfManager.get().getBook("1001");
        // The click starts fetching chapters, and the tap closes the menu while the download goes
        // on.
        icon.performClick();
        Screen.tap(activity, 50, 50);
        assertTrue(animation.isRunning());
        // A tap while it runs pauses it; another takes it up again.
        icon.performClick();
        tapMiddle();
        // The pause shows on both the book, which reports the download paused, and the icon, whose
        // animation stops.
        assertTrue(book.isDownloadPaused());
        assertFalse(animation.isRunning());
        icon.performClick();
        Screen.tap(activity, 50, 50);
        assertTrue(animation.isRunning());
        // After the book has no download task left, the animation is stopped and the request log
        // holds the request for chapter c3.
        AdServer.waitFor(() -> !book.hasDownloadTask());
        assertFalse(animation.isRunning());
        assertTrue(backend.getRequests().toString().contains("/hs/v0/store/book/1001/chapter/c3"));
    }

    @Test
    public void addingToTheHomeScreenPinsTheBook() throws Exception {
        open("1002", "第一章 雨巷");
        Screen.click("添加到桌面");
        AdServer.waitFor(() -> "已添加到桌面".equals(ShadowToast.getTextOfLatestToast()));
        // The pinned shortcut opens the same deep link with from=shortcut appended.
        assertEquals("dkmiyue://bookshelf/open?book_id=1002&from=shortcut", activity.getSystemService(
                ShortcutManager.class).getPinnedShortcuts().get(0).getIntent().getDataString());
    }

    @Test
    @Config(shadows = ShortcutTest.UnansweringLauncher.class)
    public void aRefusedShortcutShowsThePermissionGuide() throws Exception {
        open("1002", "第一章 雨巷");
        Screen.click("添加到桌面");
        String guide = DkApp.get().getString(R.string.general__shortcut_permission__desc);
        // Polls because the guide appears only after the pin request resolves.
        AdServer.waitFor(() -> Screen.texts().contains(guide));
    }

    @Test
    public void theBrightnessEntryOpensItsPanelInPlaceOfTheBottomBar() throws Exception {
        open("1002", "第一章 雨巷");
        Screen.click("亮度");
        // The brightness panel takes the bottom bar's place, so its night label shows and the
        // brightness label does not.
        assertTrue(Screen.texts().contains("夜间"));
        assertFalse(menuShown());
        activity.onBackPressed();
        // Back closes only the panel; a middle tap then reopens the menu with its settings entry.
        assertFalse(Screen.texts().contains("夜间"));
        tapMiddle();
        Screen.click("设置");
        assertTrue(Screen.texts().contains("阅读设置"));
    }
}
