/*
 * Fetches channel book lists and asks the store which bookshelf books have new content.
 * fetchChannelBooks makes one request and parses it on the calling thread. queryUpdatedBookIds
 * groups the books into batches of 50. Each batch goes through queryUpdates, which opens its own
 * WebSession and runs requestUpdateIds inside it. Every batch callback adds its ids to one shared
 * result list and counts down a latch, and the calling thread blocks on that latch until each
 * batch has reported back.
 */
package com.evlerio.freereader.tool;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlerio.freereader.callback.ResultCallback;
import com.evlerio.reader.common.webservices.WebServiceResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.EvlerioWebService;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.common.webservices.evlerio.http.WebRequest;
import com.evlerio.reader.domain.account.UserAccount;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.SerialBook;
import com.evlerio.reader.domain.store.StoreSessionConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookUpdateApi extends EvlerioWebService {

    /**
     * Maximum number of books in one check_update request. The latch size is derived from this
     * value, so the two must stay in step.
     */
    private static final int BATCH_SIZE = 50;

    public BookUpdateApi(WebSession session) {
        super(session, (UserAccount) null);
    }

    /**
     * Items that BookItem.fromJson turns into null are dropped. A response without an "items"
     * array gives an empty list rather than a null value.
     */
    public WebServiceResult<LinkedList<BookItem>> fetchChannelBooks() throws Exception {
        String url = WebServiceUrls.get().getBaseUrl() + "/hs/v4/channel/query/1806";
        WebRequest request = buildRequest(true, url);
        addHeader(request, "Cookie", "platform=android;");
        JSONObject obj = readJson(execute(request), "UTF-8");

        WebServiceResult<LinkedList<BookItem>> result = new WebServiceResult<>();
        LinkedList<BookItem> books = new LinkedList<>();
        result.value = books;
        JSONArray array = obj.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                BookItem item = BookItem.fromJson(array.optJSONObject(i));
                if (item != null) {
                    books.add(item);
                }
            }
        }
        return result;
    }

    public WebServiceResult<List<String>> queryUpdatedBookIds(List<? extends Book> books) throws Exception {
        final WebServiceResult<List<String>> result = new WebServiceResult<>();
        // Batch callbacks may append from session threads rather than the caller's thread, so a
        // copy-on-write list is used.
        result.value = new CopyOnWriteArrayList<>();
        // An empty input returns an empty list at once and sends no request.
        if (books.isEmpty()) {
            return result;
        }
        // Ids are sent in batches of BATCH_SIZE; the latch waits for one answer per batch
        int batchCount = 0;
        // This is a ceiling division. For example, 120 books give (120 + 49) / 50 = 3 batches of
        // 50, 50 and 20, and exactly 50 books give 1 batch that is sent after the loop.
        final CountDownLatch latch = new CountDownLatch((books.size() + BATCH_SIZE - 1) / BATCH_SIZE);
        StringBuilder ids = new StringBuilder();
        StringBuilder timestamps = new StringBuilder();
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            // batchCount counts the books in the current batch. The full batch is sent before this
            // book is appended, and batchCount restarts at 1 to count it.
            if (batchCount >= BATCH_SIZE) {
                // A failed session reports null and still counts down, so a failed batch adds
                // nothing but does not stall the await.
                queryUpdates(ids.toString(), timestamps.toString(), new ResultCallback<List<String>>() {
                    @Override
                    public void onResult(@Nullable List<String> value) {
                        if (value != null && !value.isEmpty()) {
                            result.value.addAll(value);
                        }
                        latch.countDown();
                    }
                });
                ids = new StringBuilder();
                timestamps = new StringBuilder();
                batchCount = 1;
            } else {
                batchCount++;
            }
            ids.append(book.getBookUuid());
            // The timestamp is in seconds. It stays 0 for books that are neither serial nor
            // preset.
            long timestamp = 0L;
            if (book.isSerial()) {
                timestamp = ((SerialBook) book).getLatestUpdateTime();
            } else if (book.isPreset()) {
                int days = WebServiceUrls.get().useLongUpdateWindow() ? 365 : 3;
                // The long literal keeps the arithmetic in long. For 365 days the product is
                // 31,536,000,000 ms, which would overflow an int; 3 days is 259,200,000 ms before
                // the division to seconds.
                timestamp = (System.currentTimeMillis() - days * 24 * 3600 * 1000L) / 1000L;
            }
            timestamps.append(timestamp);
            // No separator follows the last book of a batch or of the list, so a batch of two
            // becomes ids "a,b" with timestamps "t1,t2".
            if (batchCount == BATCH_SIZE || i + 1 == books.size()) {
                continue;
            }
            ids.append(",");
            timestamps.append(",");
        }
        // Sends the remaining batch, which always holds at least one book because the list was
        // checked to be non-empty.
        queryUpdates(ids.toString(), timestamps.toString(), new ResultCallback<List<String>>() {
            @Override
            public void onResult(@Nullable List<String> value) {
                if (value != null && !value.isEmpty()) {
                    result.value.addAll(value);
                }
                latch.countDown();
            }
        });
        // The caller's thread blocks here until every batch callback has counted down.
        latch.await();

        return result;
    }

    /**
     * onSessionSucceeded passes the parsed ids to the callback, and onSessionFailed passes null,
     * which callers treat as no updates.
     */
    private void queryUpdates(final String ids, final String timestamps,
                              @NonNull final ResultCallback<List<String>> callback) {
        new WebSession(StoreSessionConfig.DEFAULT) {
            WebServiceResult<List<String>> result;

            @Override
            protected void onSessionTry() throws Exception {
                result = requestUpdateIds(ids, timestamps);
            }

            @Override
            protected void onSessionSucceeded() {
                callback.onResult(result.value);
            }

            @Override
            protected void onSessionFailed() {
                callback.onResult(null);
            }
        }.open();
    }

    private WebServiceResult<List<String>> requestUpdateIds(String ids, String timestamps) throws Exception {
        // The two lists are matched by position, so the n-th timestamp belongs to the n-th id.
        String url = WebServiceUrls.get().getBaseUrl() + "/store/v0/fiction/check_update?id=" + ids +
                "&t=" + timestamps;
        WebRequest request = buildRequest(true, url);
        addHeader(request, "Cookie", "platform=android;");
        JSONObject obj = readJson(execute(request), "UTF-8");

        WebServiceResult<List<String>> result = new WebServiceResult<>();
        List<String> bookIds = new ArrayList<>();
        result.value = bookIds;
        JSONArray array = obj.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element of the array is read as a string id.
                bookIds.add(array.optString(i));
            }
        }

        return result;
    }
}
