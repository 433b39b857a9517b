/*
 * Drives the store front of DkMainActivity against the local backend stub. launch sets the base
 * URL and the ad server, starts the activity, denies the startup permission request and waits for
 * the selection tab. The tests check the configured tab labels and the URL each page's web view
 * loads as pages change by click and by fling. They also walk the header entries and back
 * navigation. Separately, they feed StorePageController2 page selections with callbacks before and
 * after layout and check the final page and the order the callbacks ran.
 */
package com.evlerio.reader.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evlerio.backend.BackendServer;
import com.evlerio.common.permission.StartupPermissions;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.DkMainActivity;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.Screen;
import com.evlerio.reader.appconfig.StoreTab;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.ui.SurfingTabBar;
import com.evlerio.reader.ui.general.PageScrollView;

import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.common.network.Servers;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private BackendServer backend;
    private DkMainActivity activity;

    @Before
    public void launch() throws Exception {
        backend = BackendServer.start(new File("stubs/backend"));
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        ReaderEnv.get().commitPrefs();
        // The ad server has no splash ad to give.
        System.setProperty(Servers.PROPERTY_SERVER_URL, backend.getUrl() + "/ad/empty/");
        ReflectionHelpers.setStaticField(StartupPermissions.class, "instance", null);
        DkApp.get().setWebAccessConfirmed(true);
        // Not a first run, so no reading preference is asked.
        DkSharedStorageManager.get().setUserType("3");
        // settle runs the startup work, so the permission request exists before it is read.
        activity = Robolectric.buildActivity(DkMainActivity.class).setup().get();
        Screen.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant array holds two denials, one for each permission the startup request is
        // expected to carry; startup then continues to the store.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AdServer.waitFor(() -> Screen.texts().contains("精选"));
    }

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(Servers.PROPERTY_SERVER_URL);
    }

    private String loaded(int page) {
        // Web views are listed in view order, and the tests use the same index as the pager child
        // shown.
        return Screen.views(WebView.class).get(page).getUrl();
    }

    @Test
    public void storeShowsTheConfiguredTabsAndMovesBetweenPages() {
        List<String> texts = Screen.texts();
        assertTrue(texts.containsAll(java.util.Arrays.asList("精选", "男生", "女生", "出版")));
        assertEquals(backend.getUrl() + "/hs/market/browser/selection", loaded(0));

        Screen.click("女生");
        Screen.settle();
        PageScrollView pager = Screen.views(PageScrollView.class).get(0);
        // The female tab is index 2, and scrollX equal to that child's left edge means the page is
        // fully in view.
        assertEquals(2, pager.getShowingChildIndex());
        assertEquals(pager.getChildAt(2).getLeft(), pager.getScrollX());
        assertEquals(backend.getUrl() + "/hs/market/browser/female", loaded(2));

        // A fling to the left moves one page on.
        long down = SystemClock.uptimeMillis();
        // The finger goes down at x 250 and moves 40 px every 10 ms for five moves to x 50, then
        // lifts at 50 ms. That is 200 px leftward in 50 ms, which the pager takes as a fling from
        // child 2 to child 3.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 250 - 40 * i, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        Screen.settle();
        assertEquals(3, pager.getShowingChildIndex());
        assertEquals(backend.getUrl() + "/hs/market/browser/publish", loaded(3));

        // The current tab again opens the surfing page.
        Screen.click("出版");
        assertTrue(Screen.texts().contains("发现\nm"));
    }

    @Test
    public void headerEntriesOpenSearchHistoryAndBenefits() {
        Screen.click("搜索书名或作者");
        assertTrue(Screen.texts().contains("搜索"));
        // Each back closes the page the last entry opened, so the search label is gone from the
        // screen.
        activity.onBackPressed();
        assertFalse(Screen.texts().contains("搜索"));
        Screen.click("历史");
        assertTrue(Screen.texts().contains("阅读历史"));
        activity.onBackPressed();
        Screen.click("福利");
        assertTrue(Screen.texts().contains("福利"));
        activity.onBackPressed();
        // The first back closes the benefits page, and the second, with only the store left,
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The Runnable appends its name to calls, so the order in which callbacks ran shows up as a
     * list string.
     */
    private static Runnable record(final List<String> calls, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                calls.add(name);
            }
        };
    }

    @Test
    public void selectionsWaitForLayoutAndAlwaysRunTheirCallbacks() throws Exception {
        StorePageController2 store = new StorePageController2(activity);
        for (String name : new String[]{"a", "b", "c", "d"}) {
            // The four channel pages a to d each come from a StoreTab parsed from JSON with a
            // name, tabKey and url.
            store.addPage(new ChannelPage(activity, StoreTab.parse(new JSONObject()
                    .put("name", name).put("tabKey", name).put("url", "/hs/market/browser/" + name))), name);
        }
        List<String> calls = new ArrayList<>();
        // Queued before layout: the last page wins and every callback runs.
        store.selectPageThen(1, record(calls, "first"), false);
        // A NO_INDEX selection between the two queued ones does not drop the first callback.
        store.selectPage(SurfingTabBar.NO_INDEX, true);
        store.selectPageThen(3, record(calls, "second"), false);
        // Showing the store as a popup gives it a layout, and settle runs the queued selections.
        activity.queryFeature(ReaderFeature.class).showPopup(store);
        Screen.settle();
        assertEquals(3, store.getCurrentPageIndex());
        assertEquals("[first, second]", calls.toString());

        // After layout too, whether the page changes or not.
        store.selectPageThen(SurfingTabBar.NO_INDEX, record(calls, "current"), false);
        store.selectPageWithCallback(1, record(calls, "callback"));
        Screen.settle();
        assertEquals(1, store.getCurrentPageIndex());
        assertEquals("[first, second, current, callback]", calls.toString());

        // Once every page was selected, a selection keeps the page and still runs its callback.
        for (int i = 0; i < 4; i++) {
            // A null callback is accepted, and each call selects its page once.
            store.selectPageWithCallback(i, null);
        }
        store.selectPageWithCallback(1, record(calls, "loaded"));
        Screen.settle();
        assertEquals("[first, second, current, callback, loaded]", calls.toString());
    }
}
