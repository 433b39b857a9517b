/*
 * Tests adding a book's shortcut to the launcher through AddBookShortcutController,
 * ShortcutController and ShortcutInstaller, with covers served from stubs/backend by a
 * BackendServer. Robolectric shadows of ShortcutManager decide how the launcher answers. The
 * default shadow pins at once, UnansweringLauncher accepts a request but never pins, and
 * SecondBookLauncher does that only for book 1001. Every listener writes its callback into the
 * shared heard list. Each test waits on that list's size with AdServer.waitFor before it asserts,
 * because results arrive after addToLauncher or install has returned.
 */
package com.evlerio.reader.domain.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;

import com.evlerio.backend.BackendServer;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.freereader.callback.ActionCallback;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.Screen;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.OnlineBookshelfBook;
import com.evlerio.reader.ui.reading.AddBookShortcutController;
import com.xiaomi.ad.sdk.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    /**
     * Callback words in the order they arrived; tests wait on its size and then compare its
     * contents.
     */
    private final List<String> heard = new ArrayList<>();
    private BackendServer server;
    private DkMainActivity activity;

    /**
     * A launcher that shows its own question and hears no yes: the pin is never confirmed.
     */
    @Implements(ShortcutManager.class)
    public static class UnansweringLauncher extends ShadowShortcutManager {
        /**
         * Returns true without calling the shadow's own pinning, so the request counts as accepted
         * but no shortcut is ever pinned or confirmed.
         */
        @Implementation
        @Override
        protected boolean requestPinShortcut(ShortcutInfo shortcut, IntentSender resultIntent) {
            return true;
        }
    }

    /**
     * A launcher that asks about the book 1001 and hears no yes, and pins any other book at once.
     */
    @Implements(ShortcutManager.class)
    public static class SecondBookLauncher extends ShadowShortcutManager {
        @Implementation
        @Override
        protected boolean requestPinShortcut(ShortcutInfo shortcut, IntentSender resultIntent) {
            // For id 1001 this behaves like UnansweringLauncher; any other id falls through to the
            // default shadow, which pins it at once.
            return "1001".equals(shortcut.getId()) || super.requestPinShortcut(shortcut, resultIntent);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Serves the cover images from the stubs/backend folder; tearDown stops it after each
        // test.
        server = BackendServer.start(new File("stubs/backend"));
        // Set before the activity is built, so the app starts with web access already confirmed.
        DkApp.get().setWebAccessConfirmed(true);
        activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds book 1001, titled 三体, whose cover URL is the given path on the running server; update
     * is called in the subclass's initializer because the constructor takes only the id.
     */
    private Book book(String cover) throws Exception {
        final JSONObject info = new JSONObject().put("title", "三体").put("cover", server.getUrl() + cover);
        return new OnlineBookshelfBook("1001") {
            {
                update(info);
            }
        };
    }

    /**
     * Turns each outcome into a word in heard, so a test can count finished requests.
     */
    private ShortcutListener recorder() {
        return new ShortcutListener() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onFailure() {
                heard.add("failure");
            }
        };
    }

    @Test
    public void askedAndAddedThePinOpensTheBookAndTheGuideShowsOncePerVersion() throws Exception {
        Book book = book("/images/cover.png");
        activity.queryFeature(ReaderFeature.class).showPopup(new AddBookShortcutController(activity, book, new ActionCallback() {
            @Override
            public void run() {
                heard.add("run");
            }

            @Override
            public void cancel() {
                heard.add("cancel");
            }
        }));
        // Ticking the 7-day box before tapping 添加 is what makes
        // getDoNotShowAddShortcutDialogChecked true for the book further down.
        Screen.click("7天内不再提示");
        Screen.click("添加");
        // Only run is heard, not cancel, once the pin is done.
        AdServer.waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("run"), heard);
        assertEquals("已添加到桌面", ShadowToast.getTextOfLatestToast());
        ShortcutInfo pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("三体", pinned.getShortLabel());
        assertEquals("dkmiyue://bookshelf/open?book_id=1001&from=shortcut", pinned.getIntent().getDataString());
        assertEquals(DkMainActivity.class.getName(), pinned.getIntent().getComponent().getClassName());
        assertTrue(ReaderEnv.get().getDoNotShowAddShortcutDialogChecked(book));
        // Adding through the dialog does not show the 知道了 guide.
        assertFalse(Screen.texts().contains("知道了"));

        // From the menu the guide follows, once in a version.
        ShortcutController controller = new ShortcutController(ManagedContext.from(activity), book);
        // The first add from the menu, with true as its second argument, shows the guide; heard
        // reaches two entries and the guide is closed with 知道了.
        controller.addToLauncher(recorder(), true);
        AdServer.waitFor(() -> heard.size() == 2);
        Screen.click("知道了");
        // The next add finishes as a third entry without the guide showing again.
        controller.addToLauncher(recorder(), true);
        AdServer.waitFor(() -> heard.size() == 3);
        assertFalse(Screen.texts().contains("知道了"));
    }

    @Test
    @Config(shadows = UnansweringLauncher.class)
    public void aRefusedPinShowsThePermissionGuideOnlineAndTheNetworkToastOffline() throws Exception {
        ShortcutController controller = new ShortcutController(ManagedContext.from(activity), book("/images/cover.png"));
        // Online, an unconfirmed pin ends in failure and in the permission guide text on screen.
        controller.addToLauncher(recorder(), false);
        AdServer.waitFor(() -> !heard.isEmpty());
        assertTrue(Screen.texts().contains(DkApp.get().getString(R.string.general__shortcut_permission__desc)));
        // After the failure no receiver for the install_shortcut action is still registered.
        assertTrue(shadowOf(DkApp.get()).getRegisteredReceivers().stream().noneMatch(
                wrapper -> wrapper.intentFilter.hasAction("com.evlerio.free.install_shortcut")));

        // Offline, a launcher that cannot pin and a cover that cannot be had end in the toast too.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Pin support is off only for this one add and is turned back on, so the add after it
        // fails on its cover and not on pin support.
        shadowOf(activity.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        controller.addToLauncher(recorder(), false);
        shadowOf(activity.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        new ShortcutController(ManagedContext.from(activity), book("/images/none.png")).addToLauncher(recorder(), false);
        AdServer.waitFor(() -> heard.size() == 3);
        // All three adds fail, and the latest toast is the network one.
        assertEquals(Arrays.asList("failure", "failure", "failure"), heard);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = SecondBookLauncher.class)
    public void aBookPinnedWhileAnotherIsAskedAboutAddsOnlyItself() throws Exception {
        // Book 1001 is left unanswered by SecondBookLauncher; the wait lasts until the installer
        // has registered its install_shortcut receiver, so the second install starts while the
        // first is still pending.
        new ShortcutInstaller().install(book("/images/cover.png"), recorder());
        AdServer.waitFor(() -> shadowOf(DkApp.get()).getRegisteredReceivers().stream().anyMatch(
                wrapper -> wrapper.intentFilter.hasAction("com.evlerio.free.install_shortcut")));
        final JSONObject info = new JSONObject().put("title", "山城旧事").put("cover", server.getUrl() + "/images/cover.png");
        // Book 1002 falls through to the default shadow and is pinned at once.
        new ShortcutInstaller().install(new OnlineBookshelfBook("1002") {
            {
                update(info);
            }
        }, recorder());
        AdServer.waitFor(() -> heard.size() == 2);
        // Sorted, so the assertion does not depend on which callback came first: the pending 1001
        // fails and 1002 succeeds.
        assertEquals(Arrays.asList("failure", "success"), heard.stream().sorted().collect(Collectors.toList()));
        // The added flag in global prefs is stored per book id, and only for the book that was
        // pinned.
        assertFalse(ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, "book_shortcut_added_1001", false));
        assertTrue(ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, "book_shortcut_added_1002", false));
    }
}

