/*
 * Runs the payment and promotion web services against a stub backend started before each test. A
 * session does its work in onSessionTry and then reports one outcome, and for WebSession also a
 * close, into the shared reports list. The test polls until those entries arrive. Results are JSON
 * with a "ui" array whose entries item() reads by index. Stopping the backend partway through
 * shows how a session fails.
 */
package com.evlerio.reader.common.webservices.evlerio;

import static org.junit.Assert.assertEquals;

import com.evlerio.backend.BackendServer;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.xiaomi.ad.sdk.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentServicesTest {
    private BackendServer backend;
    /**
     * Session outcomes in the order they arrived, shared across every session a test opens.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(new File("stubs/backend"));
        // The base URL preference is committed before any service runs, so the URLs the services
        // build point at the stub.
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.GLOBAL, WebServiceUrls.PREF_BASE_URL, backend.getUrl());
        ReaderEnv.get().commitPrefs();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static AccountSession session() {
        // A session bound to the personal account, made fresh for each service call.
        return new AccountSession(AccountManager.get().getAccount(PersonalAccount.class));
    }

    private static String item(WebResult<JSONObject> result, int index, String key) throws Exception {
        // Reads a string key from the index-th entry of the result's "ui" array; it throws if that
        // entry or key is absent.
        return result.value.getJSONArray("ui").getJSONObject(index).getString(key);
    }

    @Test
    public void paymentInfoAndTheChapterStoreComeFromTheBackend() throws Exception {
        final List<WebResult<JSONObject>> results = new ArrayList<>();
        new EvlerioSessionRequest() {
            @Override
            protected void onSessionTry() throws Exception {
                PaymentInfoService service = new PaymentInfoService(this, session());
                results.add(service.fetchSerialPaymentInfo("1001", "1001.3", 30, (short) 2));
                results.add(service.fetchPaymentInfo("1002", 0));
            }

            @Override
            protected void onSessionSucceeded() {
                reports.add("succeeded");
            }

            @Override
            protected void onSessionFailed() {
                reports.add("failed");
            }
        }.open();
        // open() returns before the session ends, so the test waits for the first outcome before
        // reading the results.
        AdServer.waitFor(() -> !reports.isEmpty());
        assertEquals("[succeeded]", reports.toString());
        // Status code 0 is what a successful answer carries here, and the click link comes back
        // resolved against the stub's address.
        assertEquals(0, results.get(0).statusCode);
        assertEquals("购买本章", item(results.get(0), 1, "msg"));
        assertEquals(backend.getUrl() + "/hs/market/pay?item=chapter", item(results.get(0), 1, "click"));
        assertEquals("autopay", item(results.get(0), 3, "type"));
        assertEquals("购买全书", item(results.get(1), 1, "msg"));

        String store = WebServiceUrls.get().buildStoreUrl(true, "1001", "7", false);
        // With these arguments the URL carries book_id=1001, source_id=7, preview=1 and
        // mode=scroll, and the stub answers it with 200.
        assertEquals(backend.getUrl() + "/hs/market/reading/chapter_store?book_id=1001&source_id=7&preview=1&mode=scroll", store);
        assertEquals(200, ((HttpURLConnection) new URL(store).openConnection()).getResponseCode());
    }

    /**
     * Like the reading menu's buy button: the first button of the promotion; onSessionClosed
     * follows the result, a failure too.
     */
    private void fetchPromotion(final List<String> clicks) throws Exception {
        // Each call adds two reports, its outcome and then "closed", so the wait counts from the
        // size before this session.
        final int before = reports.size();
        new WebSession() {
            @Override
            protected void onSessionTry() throws Exception {
                WebResult<JSONObject> result = new DkBookPromotionService(this, session()).fetchPromotion("1001", 3);
                // If the fetch throws, this line is never reached, so a failed session adds no
                // click.
                clicks.add(item(result, 1, "click"));
            }

            @Override
            protected void onSessionSucceeded() {
                reports.add("succeeded");
            }

            @Override
            protected void onSessionFailed() {
                reports.add("failed");
            }

            @Override
            protected void onSessionClosed() {
                reports.add("closed");
            }
        }.open();
        AdServer.waitFor(() -> reports.size() == before + 2);
    }

    @Test
    public void promotionGivesItsButtonOrFailsWithoutTheBackend() throws Exception {
        List<String> clicks = new ArrayList<>();
        fetchPromotion(clicks);
        // With the server stopped the second session fails; clicks still holds only the first
        // button, while reports gains "failed" followed by "closed".
        backend.stop();
        fetchPromotion(clicks);
        assertEquals("[succeeded, closed, failed, closed]", reports.toString());
        assertEquals("[" + backend.getUrl() + "/hs/market/pay?item=book&transparent=1]", clicks.toString());
    }
}
