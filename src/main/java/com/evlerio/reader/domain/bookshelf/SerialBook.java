package com.evlerio.reader.domain.bookshelf;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookService;

import org.json.JSONObject;

/**
 * A store book read chapter by chapter whose details may change on the store, such as a serial
 * that gets new chapters.
 */
public class SerialBook extends OnlineBookshelfBook {

    protected SerialBook(String bookId) {
        super(bookId);
    }

    /**
     * Takes the book's details from the store again; onDone, when given, runs on the main thread
     * once they are in, whatever the outcome.
     */
    public void refresh(final Runnable onDone) {
        new WebSession() {
            private WebResult<JSONObject> result;

            @Override
            protected void onSessionTry() throws Exception {
                result = new DkStoreBookService(this, null).fetchBookInfo(getBookId());
            }

            @Override
            protected void onSessionSucceeded() {
                if (result != null && result.statusCode == 0) {
                    update(result.value);
                }
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            protected void onSessionFailed() {
                onSessionSucceeded();
            }
        }.open();
    }
}
