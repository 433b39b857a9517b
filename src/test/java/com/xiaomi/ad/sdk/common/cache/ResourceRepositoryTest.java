package com.xiaomi.ad.sdk.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.ad.sdk.AdServer;
import com.xiaomi.ad.sdk.splash.internal.SplashAdResourceRepository;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResourceRepositoryTest {
    @Rule
    public AdServer adServer = new AdServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because listener calls come from the SDK's threads while waitFor reads
     * the list on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ResourceRepository.ResourceListener listener = new ResourceRepository.ResourceListener() {
        @Override
        public void onResourceDownloadSuccess(String url) {
            events.add("success");
        }

        @Override
        public void onResourceDownloadFailed(String url) {
            events.add("failed");
        }
    };
    private ResourceRepository repository;
    private String url;

    @Before
    public void setUp() {
        // init comes before getInstance. AdServer has cleared the static instance, so each test
        // gets a fresh repository.
        SplashAdResourceRepository.init(context);
        repository = SplashAdResourceRepository.getInstance();
        repository.addResourceListener(listener);
        url = adServer.server.getUrl() + "/ad/img/splash.png";
    }

    @Test
    public void resourceIsDownloadedOnceThenServedFromTheCache() throws Exception {
        // A miss returns null and starts the download.
        assertNull(repository.getResource(url, false));
        AdServer.waitFor(() -> events.contains("success"));
        String path = repository.getCachedResource(url);
        assertEquals(Files.readAllBytes(new File("stubs/backend/ad/img/splash.png").toPath()).length,
                new File(path).length());

        // With the server stopped, the next request can only be answered from the cache path.
        adServer.server.stop();
        assertEquals(path, repository.getResource(url, false));
    }

    @Test
    public void wifiOnlyResourceOffWifiFailsAndIsFetchedOnWifi() throws Exception {
        // true asks for Wi-Fi only. Robolectric's default active network is mobile, so this fetch
        // fails until Wi-Fi is set below.
        assertNull(repository.getResource(url, true));
        AdServer.waitFor(() -> events.contains("failed"));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        repository.getResource(url, true);
        AdServer.waitFor(() -> events.contains("success"));
    }
}
