/*
 * Loads the store tabs, cloud config and bookshelf ad from a stub backend and checks what the
 * manager holds and reports, both after good answers and after failing ones. load() points the
 * base URL preference at the stub and records where the event list ends before loading starts, so
 * reported() sees only this test's events. Loading finishes asynchronously, so each test polls
 * with AdServer.waitFor. Pure parsing of tab JSON is checked without any server.
 */
package com.evlerio.reader.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlerio.backend.BackendServer;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.xiaomi.ad.sdk.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private BackendServer backend;
    /**
     * Index into the shared event list where this test's own events begin.
     */
    private int firstEvent;

    private AppConfigManager load(String data) throws Exception {
        backend = BackendServer.start(new File(data));
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        ReaderEnv.get().commitPrefs();
        // firstEvent has to be taken before loadAll, otherwise a report sent by the load itself
        // could fall outside the window reported() searches.
        AppConfigManager manager = AppConfigManager.getInstance();
        firstEvent = UmengManager.get().getEvents().size();
        manager.loadAll();
        return manager;
    }

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    private static List<String> tabNames(AppConfigManager manager) {
        List<String> names = new ArrayList<>();
        for (StoreTab tab : manager.getStoreTabsConfig().getTabs()) {
            names.add(tab.getName());
        }
        return names;
    }

    /**
     * Whether this test reported the event, or one that starts with it.
     */
    private boolean reported(String event) {
        List<String> events = UmengManager.get().getEvents();
        for (String e : events.subList(firstEvent, events.size())) {
            // A prefix match, so "X {a=b}" also matches an event that has further entries after
            // a=b.
            if (e.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void goodAnswersReplaceTheConfigAndAreReported() throws Exception {
        final AppConfigManager manager = load("stubs/backend");
        // Sessions of earlier tests may report too, so each test waits for what only its own bring.
        AdServer.waitFor(() -> manager.isCloudConfigLoaded() && manager.getStoreTabsConfig().getTabs().size() > 1
                && manager.getBookshelfAd().getValue().getBookshelfUrl() != null);
        assertEquals("[精选, 男生, 女生, 出版]", tabNames(manager).toString());
        // The second tab's path comes back resolved against the stub's base URL.
        assertEquals(backend.getUrl() + "/hs/market/browser/male", manager.getStoreTabsConfig().getTabs().get(1).resolveUrl());
        assertEquals(CloudConfig.STYLE_NORMAL, manager.getCloudConfig().splashTtStyle);
        assertEquals("dkmiyue://bookshelf/open?book_id=1001", manager.getBookshelfAd().getValue().getBookshelfUrl());
        assertTrue(manager.isCloudConfigLoaded());
        assertTrue(reported("STORE_TABS_CONFIG {store_tabs_result=loadTabsSucceeded}"));
        assertTrue(reported("CLOUD_CONFIG {cloud_config_result=loadSucceeded}"));
    }

    @Test
    public void failedAnswersKeepTheDefaultsAndAreReported() throws Exception {
        final AppConfigManager manager = load("src/test/resources/backend-errors");
        // Only this test's sessions report server errors.
        AdServer.waitFor(() -> reported("STORE_TABS_CONFIG {store_tabs_result=loadTabsServerError}")
                && reported("CLOUD_CONFIG {cloud_config_result=loadServerError}")
                && manager.getBookshelfAd().getValue().getBookshelfUrl() != null);
        // After a server error the tabs fall back to a single selection tab, and the splash style
        // stays at its express default.
        assertEquals("[精选]", tabNames(manager).toString());
        assertTrue(manager.getStoreTabsConfig().getTabs().get(0).isSelectionTab());
        assertEquals(CloudConfig.STYLE_EXPRESS, manager.getCloudConfig().splashTtStyle);
        assertTrue(reported("STORE_TABS_CONFIG {store_tabs_result=loadTabsServerError}"));
        assertTrue(reported("CLOUD_CONFIG {cloud_config_result=loadServerError}"));
        // The bookshelf ad loaded, the cloud config did not.
        assertFalse(manager.isCloudConfigLoaded());

        // With the server gone the next load cannot connect, so it must report a network error
        // instead of a server error; firstEvent moves forward so the earlier server-error report
        // is not counted.
        backend.stop();
        firstEvent = UmengManager.get().getEvents().size();
        manager.loadCloudConfig();
        AdServer.waitFor(() -> reported("CLOUD_CONFIG {cloud_config_result=loadNetworkError}"));
        assertTrue(reported("CLOUD_CONFIG {cloud_config_result=loadNetworkError}"));
    }

    @Test
    public void tabsNeedANameAKeyAndAUrlAndFallBackToTheSelection() throws Exception {
        // Four fixed entries: the video tab has no url and is still kept, "男生" without a url is
        // dropped, the entry without a name is dropped, and the plain string is skipped; the one
        // selected tab is appended, so two tabs remain.
        StoreTabsConfig config = StoreTabsConfig.parse(new JSONObject("{\"fixed\": ["
                + "{\"name\": \"视频\", \"tabKey\": \"video-1\"},"
                + "{\"name\": \"男生\", \"tabKey\": \"male\"},"
                + "{\"tabKey\": \"female\", \"url\": \"/f\"},"
                + "\"not a tab\"],"
                + "\"selected\": [{\"name\": \"出版\", \"tabKey\": \"publish\", \"url\": \"https://books.example/p\"}]}"));
        List<StoreTab> tabs = config.getTabs();
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isVideoTab());
        assertEquals("https://books.example/p", tabs.get(1).resolveUrl());
        // An empty url counts as no url, so the tab is rejected.
        assertNull(StoreTab.parse(new JSONObject("{\"name\": \"a\", \"tabKey\": \"b\", \"url\": \"\"}")));
        // Text that is not JSON gives the default config, whose first tab is the selection tab.
        assertTrue(StoreTabsConfig.parse("not json").getTabs().get(0).isSelectionTab());
    }

    @Test
    public void fetchedConfigsAreStoredWhereTheNextStartReadsThem() throws Exception {
        final AppConfigManager manager = load("stubs/backend");
        AdServer.waitFor(() -> manager.isCloudConfigLoaded() && manager.getStoreTabsConfig().getTabs().size() > 1);
        // StoreTabsConfig.DEFAULT and CloudConfig.DEFAULT parse these as the next start loads them.
        List<String> names = new ArrayList<>();
        // The stored strings are parsed as they would be on the next start and must give back the
        // tabs and splash style that were fetched.
        for (StoreTab tab : StoreTabsConfig.parse(ReaderEnv.get().getStoreTabConfig()).getTabs()) {
            names.add(tab.getName());
        }
        assertEquals("[精选, 男生, 女生, 出版]", names.toString());
        assertEquals(CloudConfig.STYLE_NORMAL, CloudConfig.parse(ReaderEnv.get().getCloudConfig()).splashTtStyle);
    }
}
