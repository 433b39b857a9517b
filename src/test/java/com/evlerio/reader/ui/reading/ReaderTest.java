/*
 * Tests reading in DkMainActivity from start to finish against a BackendServer that serves
 * stubs/backend. They cover opening books from links, turning pages by tap and swipe, chapter load
 * errors and retries, and the payment, member and login walls. They also cover adding to the
 * shelf, the gift card, the half page and the brightness panel. Before each test the base URL pref
 * points at the server, the Servers property points at its /ad/empty/ path, and the
 * StartupPermissions and BookshelfManager singletons are cleared by reflection so that state from
 * one test does not reach the next. launch starts the activity, denies the startup permissions and
 * waits for the store home.
 */
package com.evlerio.reader.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlerio.backend.BackendServer;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.Screen;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.bookshelf.OnlineBookshelfBook;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.reader.domain.cloud.DkCloudRedeemBenefit;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.evlerio.reader.domain.cloud.DkUserPurchasedBooksManager;
import com.evlerio.reader.provider.BookColumns;
import com.evlerio.reader.ui.general.web.StorePageController;
import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.common.network.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private BackendServer backend;
    private ActivityController<DkMainActivity> controller;
    private DkMainActivity activity;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(new File("stubs/backend"));
        useBackend(backend);
        // Requests that read this property go to the /ad/empty/ path on the server; stop clears
        // the property again.
        System.setProperty(Servers.PROPERTY_SERVER_URL, backend.getUrl() + "/ad/empty/");
        // Nulling the static instance fields makes the next get build a fresh singleton.
        ReflectionHelpers.setStaticField(StartupPermissions.class, "instance", null);
        ReflectionHelpers.setStaticField(BookshelfManager.class, "instance", null);
        CloudManager.getInstance().setRedeemBenefit(null);
        DkApp.get().setWebAccessConfirmed(true);
        DkSharedStorageManager.get().setUserType("3");
    }

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(Servers.PROPERTY_SERVER_URL);
    }

    /**
     * Has to be called again whenever a new server is started, as the serial test does after its
     * restart.
     */
    private static void useBackend(BackendServer server) {
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, server.getUrl());
        ReaderEnv.get().commitPrefs();
    }

    /**
     * Starts the app, with the link as the launch intent's data when one is given, up to the
     * store home.
     */
    private void launch(String link) throws Exception {
        controller = start(link);
        activity = controller.get();
    }

    /**
     * After setup and settling, the last permission request is answered by denying both entries;
     * 精选 on screen means the store home is showing.
     */
    static ActivityController<DkMainActivity> start(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        ActivityController<DkMainActivity> controller = Robolectric.buildActivity(DkMainActivity.class, intent).setup();
        DkMainActivity activity = controller.get();
        Screen.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AdServer.waitFor(() -> Screen.texts().contains("精选"));
        return controller;
    }

    /**
     * Opens the link as the app does, and as Android hands it back to the activity.
     */
    private void navigate(String link) {
        // navigateSmoothly starts an activity intent instead of opening the page itself; passing
        // that intent back through newIntent completes the navigation.
        activity.queryFeature(ReaderFeature.class).navigateSmoothly(link);
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        Screen.settle();
    }

    private static void waitFor(String text) throws Exception {
        AdServer.waitFor(() -> Screen.texts().contains(text));
    }

    private void tap(float x, float y) {
        Screen.tap(activity, x, y);
        Screen.settle();
    }

    /**
     * Each tap at (90, 50), the point used for every forward turn in these tests, turns one page.
     */
    private void next(int pages) {
        for (int i = 0; i < pages; i++) {
            tap(90, 50);
        }
    }

    /**
     * Draws the window frame by frame for a second, as the screen would, so that the drawn
     * animations run to their end.
     */
    private void drawFrames() {
        // A 1x1 bitmap is enough, because no pixels are read; drawing only drives the animations.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Screen.settle();
    }

    /**
     * Content description of the first ReadingPageView, which carries the page text; the paywall
     * tests expect null when no text is shown.
     */
    private static CharSequence pageText() {
        return Screen.views(ReadingPageView.class).get(0).getContentDescription();
    }

    @Test
    public void aLinkOpensTheBookAndATapTurnsThePage() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1001");
        // The page counter reads current over total.
        waitFor("1/4");
        assertTrue(Screen.texts().contains("第一章 出发"));
        assertTrue(pageText().toString().startsWith("清晨的港口还笼着薄雾"));

        next(1);
        assertTrue(Screen.texts().contains("2/4"));
        assertTrue(pageText().toString().contains("登船的舷梯很长"));
        // A swipe to the right goes back; a tap in the middle turns no page but opens the menu,
        // which Back closes.
        View window = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // A 100 ms gesture from x 50 to x 250 with 10 of vertical drift, which counts as a swipe
        // to the right.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 200, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 250, 210, 0));
        tap(50, 50);
        // Back on page 1 after the swipe, with the menu open, as its 亮度 entry shows.
        assertTrue(Screen.texts().contains("1/4"));
        assertTrue(Screen.texts().contains("亮度"));
        activity.onBackPressed();
        assertFalse(Screen.texts().contains("亮度"));

        // The second Back leaves the book for the store home.
        activity.onBackPressed();
        assertFalse(Screen.texts().contains("第一章 出发"));
        assertTrue(Screen.texts().contains("精选"));
    }

    @Test
    public void theAppsLinksOpenAStoreBookTheBookBeingReadOrAPrompt() throws Exception {
        launch(null);
        // An unknown id gives a toast and opens nothing.
        navigate("dkmiyue://bookshelf/open?book_id=9999");
        assertEquals("找不到这本书", ShadowToast.getTextOfLatestToast());

        navigate("dkmiyue://bookshelf/open?book_id=1002");
        waitFor("第一章 雨巷");
        Book book = BookshelfManager.get().getBook("1002");
        // A book opened by link is temporary, meaning it is not yet on the shelf.
        assertTrue(book.isTemporary());
        assertEquals("山城旧事", book.getTitle());
        activity.onBackPressed();

        // No id: the book being read.
        navigate("dkmiyue://bookshelf/open?book_id=");
        // The empty id reopens 1002, the book last read.
        waitFor("第一章 雨巷");
    }

    @Test
    public void aSerialShowsLoadingErrorsAndThePaymentOfItsChapters() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        next(1);
        // Without the store, the next chapter fails to download; retry downloads it again.
        backend.stop();
        // Screen.tap rather than tap, so the loading text can be checked before the screen
        // settles.
        Screen.tap(activity, 90, 50);
        assertTrue(Screen.texts().contains("正在加载…"));
        Screen.settle();
        assertTrue(Screen.texts().contains("网络不给力，请稍后重试"));
        // A new server on the same folder, whose URL is written back into prefs before retrying.
        backend = BackendServer.start(new File("stubs/backend"));
        useBackend(backend);
        Screen.click("重试");
        // The chapter came without text.
        assertTrue(Screen.texts().contains("章节内容有误"));
        assertTrue(Screen.texts().contains("第二章 风暴"));

        // After the ad page, a sold chapter shows the payment view from the store's payment info.
        next(2);
        List<String> texts = Screen.texts();
        assertTrue(texts.contains("本章为付费章节，购买后即可继续阅读。"));
        assertTrue(texts.contains("购买本章"));
        // The auto-buy option turns on auto pay in the reading feature.
        Screen.click("自动购买下一章");
        assertTrue(activity.queryFeature(ReadingBrightnessFeature.class).isAutoPayEnabled());
    }

    @Test
    public void wholeBooksShowTheirChapterEndStorePageMemberAndLoginStates() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1002");
        // The chapter's last page offers the reward video.
        waitFor("看视频免广告");
        assertTrue(Screen.texts().contains("第一章 雨巷"));
        next(1);
        // The chapter-end page shows the store URL, with source_id s1002 for this book, among the
        // screen texts.
        assertTrue(Screen.texts().toString().contains("/hs/market/reading/chapter_store?book_id=1002&source_id=s1002"));

        activity.onBackPressed();
        navigate("dkmiyue://bookshelf/open?book_id=1003");
        // Book 1003 opens as a trial, and its next page is the member wall.
        waitFor("试读 深海之下");
        next(1);
        assertTrue(Screen.texts().contains("本书仅限会员阅读"));

        activity.onBackPressed();
        // Book 1004 opens at its preface, and its next page asks for a login.
        navigate("dkmiyue://bookshelf/open?book_id=1004");
        waitFor("前言");
        next(1);
        assertTrue(Screen.texts().contains("登录后即可阅读本章"));
        assertTrue(Screen.texts().contains("登录"));
    }

    @Test
    public void thePaywallHoldsWithoutAnAccount() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1004");
        waitFor("前言");
        next(1);
        // With no account signed in, tapping 登录 leaves the wall up and no page text.
        Screen.click("登录");
        assertTrue(Screen.texts().contains("登录后即可阅读本章"));
        assertNull(pageText());

        activity.onBackPressed();
        navigate("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        next(4);
        Screen.click("购买本章");
        // Buying needs sign-in, which holds no account: no pay page opens.
        assertFalse(Screen.texts().toString().contains("/hs/market/pay"));
        assertTrue(Screen.texts().contains("购买本章"));
        assertNull(pageText());
        // Nothing was recorded as purchased for 1001.
        assertNull(DkUserPurchasedBooksManager.getInstance().getPurchasedBook("1001"));
    }

    @Test
    public void aBookAddedFromItsPageIsOnTheShelfAfterANewStart() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1002");
        waitFor("第一章 雨巷");
        assertTrue(BookshelfManager.get().getBook("1002").isTemporary());
        // The tap at (82, 3) adds the open book to the shelf, which clears its temporary flag.
        tap(82, 3);
        assertFalse(BookshelfManager.get().getBook("1002").isTemporary());

        // A new start, with the store out of reach: the shelf still knows the book.
        backend.stop();
        // Clearing the singleton makes the shelf reload from its database, as on a new start; 1001
        // was never added, so it is absent.
        ReflectionHelpers.setStaticField(BookshelfManager.class, "instance", null);
        Book book = BookshelfManager.get().getBook("1002");
        assertFalse(book.isTemporary());
        assertEquals("山城旧事", book.getTitle());
        assertNull(BookshelfManager.get().getBook("1001"));
    }

    @Test
    public void aFailedAddToTheShelfCanBeTriedAgain() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1002");
        waitFor("第一章 雨巷");
        // The shelf's database already holds a row of that book, so the add fails.
        SQLiteDatabase shelf = SQLiteDatabase.openDatabase(DkApp.get().getDatabasePath("bookshelf.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        shelf.execSQL("INSERT INTO " + BookColumns.bookinfoTable + " (" + BookColumns.bookinfoBookId + ") VALUES ('1002')");
        // The row already present makes the add fail: a toast appears and the book stays
        // temporary.
        tap(82, 3);
        assertEquals("加入书架失败", ShadowToast.getTextOfLatestToast());
        assertTrue(BookshelfManager.get().getBook("1002").isTemporary());

        // Once the row is removed, the same tap adds the book.
        shelf.execSQL("DELETE FROM " + BookColumns.bookinfoTable);
        shelf.close();
        tap(82, 3);
        assertFalse(BookshelfManager.get().getBook("1002").isTemporary());
    }

    @Test
    public void retryingAContentErrorDownloadsTheChapterAgainAndLeavesMobileDataAlone() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        // Two turns reach chapter c2, whose content is faulty.
        next(2);
        assertTrue(Screen.texts().contains("章节内容有误"));
        Screen.click("重试");
        // Retrying leaves mobile data allowed.
        assertTrue(OnlineBookshelfBook.isMobileDataAllowed());
        assertTrue(Screen.texts().contains("章节内容有误"));
        // Counts c2 downloads in the server's request log: one first load plus one retry makes 2.
        int downloads = 0;
        for (String request : backend.getRequests()) {
            downloads += request.contains("/hs/v0/store/book/1001/chapter/c2") ? 1 : 0;
        }
        assertEquals(2, downloads);
    }

    @Test
    public void theGiftCardShowsOnceOnTheFirstPageOnlyWhenABenefitIsHeld() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        // Without a redeem benefit no gift card is shown.
        assertTrue(Screen.views(GiftView.class).isEmpty());
        activity.onBackPressed();

        CloudManager.getInstance().setRedeemBenefit(new DkCloudRedeemBenefit());
        navigate("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        assertEquals(1, Screen.views(GiftView.class).size());
        // Adding the book lays the page out again.
        tap(82, 3);
        assertFalse(BookshelfManager.get().getBook("1001").isTemporary());
        // Frames are drawn after the new layout so that any animation has ended before the cards
        // are counted again.
        drawFrames();
        assertEquals(1, Screen.views(GiftView.class).size());
        next(1);
        // The card is gone on the second page.
        assertTrue(Screen.views(GiftView.class).isEmpty());
    }

    @Test
    public void aHalfPageTakesTheLowerHalfAndBackClosesIt() throws Exception {
        launch(null);
        // The root's child count is kept to check that Back leaves nothing of the half page
        // behind.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int children = root.getChildCount();
        StorePageController page = new StorePageController(activity);
        page.loadUrl(backend.getUrl() + "/hs/market/pay");
        activity.queryFeature(ReaderFeature.class).pushHalfPageSmoothly(page, null);
        Screen.settle();
        // The parent of the page's content view holds the half page: half the root's height,
        // ending at the root's bottom.
        View stub = (View) page.getContentView().getParent();
        assertEquals(root.getHeight() / 2, stub.getHeight());
        assertEquals(root.getHeight(), stub.getBottom());

        activity.onBackPressed();
        assertFalse(page.isAttached());
        assertEquals(children, root.getChildCount());
    }

    @Test
    public void theBrightnessPanelOpensItsThemesAgainWhenItShowsAgain() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        BrightnessPanel panel = new BrightnessPanel(activity);
        // Showing the same panel instance twice checks that 更多 reveals the themes again after the
        // panel was closed.
        for (int i = 0; i < 2; i++) {
            activity.queryFeature(ReaderFeature.class).showPopup(panel);
            Screen.idle();
            Screen.click("更多");
            assertTrue(Screen.texts().contains("主题"));
            activity.onBackPressed();
            assertFalse(Screen.texts().contains("主题"));
        }
    }

    @Test
    public void brightnessNightModeAndThemeHoldOnTheNextOpen() throws Exception {
        launch("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        activity.queryFeature(ReaderFeature.class).showPopup(new BrightnessPanel(activity));
        Screen.idle();
        SeekBar slider = Screen.views(SeekBar.class).get(0);
        long time = SystemClock.uptimeMillis();
        // A press and release at 80% of the slider's width; the saved brightness is later checked
        // to be above 0.7.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.8f, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, slider.getWidth() * 0.8f, 5, 0));
        Screen.click("夜间");
        // Picks the third theme option.
        Screen.views(ThemeOptionView.class).get(2).performClick();
        Screen.click("护眼");
        assertEquals("已开启护眼模式", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        activity.onBackPressed();
        // With the panel and the book both closed, the window brightness is back to -1, which
        // leaves the system setting in charge.
        assertEquals(-1, activity.getWindow().getAttributes().screenBrightness, 0);

        navigate("dkmiyue://bookshelf/open?book_id=1001");
        waitFor("1/4");
        float brightness = new ReadingPrefs(activity).getBrightness();
        assertTrue(brightness > 0.7f);
        // The window uses the saved brightness rounded to two decimals, so 0.8123 gives
        // Math.round(81.23) / 100f = 0.81.
        assertEquals(Math.round(brightness * 100) / 100f, activity.getWindow().getAttributes().screenBrightness, 0);
        AdPagesView pages = Screen.views(AdPagesView.class).get(0);
        // After these choices the pages' background is the colour 0xff1a1a1a and a foreground is
        // set.
        assertEquals(0xff1a1a1a, ((ColorDrawable) pages.getBackground()).getColor());
        assertNotNull(pages.getForeground());
        activity.queryFeature(ReaderFeature.class).showPopup(new BrightnessPanel(activity));
        assertTrue(Screen.views(ThemeOptionView.class).get(2).isSelected());
        List<String> selected = new ArrayList<>();
        for (TextView option : Screen.textViews()) {
            if (option.isSelected()) {
                selected.add(option.getText().toString());
            }
        }
        // The selected text views, in screen order, are 夜间, 护眼 and Aa.
        assertEquals(Arrays.asList("夜间", "护眼", "Aa"), selected);
    }
}
