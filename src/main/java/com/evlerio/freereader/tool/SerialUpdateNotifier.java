/*
 * Keeps the serial-update notification current. refresh immediately shows the updated book the
 * bookshelf reports, preferring an epub book over a preset one and hiding the toolbar when neither
 * exists. At most every 30 minutes it also starts a background check. That check asks
 * BookUpdateApi which unfinished serials, or preset books when there are none, have changed. It
 * then gives changed preset books a random update count, or refreshes each changed serial's
 * fiction detail and waits for all of them. Finally it redraws the toolbar.
 */
package com.evlerio.freereader.tool;

import android.app.Service;

import com.evlerio.core.sys.ValueCallback;
import com.evlerio.reader.common.webservices.WebServiceResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.bookshelf.PresetBook;
import com.evlerio.reader.domain.bookshelf.SerialBook;
import com.evlerio.reader.domain.bookshelf.SerialDetail;
import com.evlerio.reader.domain.store.DkStoreFictionDetail;
import com.evlerio.reader.domain.store.StoreSessionConfig;
import com.evlerio.reader.ui.general.TimeThrottle;
import com.evlerio.resources.values.LayoutResources;
import com.evlerio.resources.values.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

class SerialUpdateNotifier implements ToolNotifier {

    private NotificationToolbar toolbar;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so update checks run at most every half hour.
     */
    private TimeThrottle refreshTimer = new TimeThrottle(30 * 60 * 1000L);

    SerialUpdateNotifier(Service service) {
        toolbar = new NotificationToolbar(service, 101,
                LayoutResources.general__notification_serial_update_toolbar, false);
    }

    @Override
    public void refresh() {
        refreshTimer.runIfDue(new Runnable() {
            @Override
            public void run() {
                checkSerialUpdates();
            }
        });
        showSerialUpdate();
    }

    private void showSerialUpdate() {
        // A null BookItem means no update of that kind, which is why the preset book is only
        // looked up after the epub lookup comes back empty.
        BookItem book = BookItem.fromUpdatedBook(BookshelfManager.get().getUpdatedEpubBook());
        if (book == null) {
            book = BookItem.fromUpdatedBook(BookshelfManager.get().getUpdatedPresetBook());
            if (book == null) {
                toolbar.hide();
            } else {
                toolbar.show(book, StringResources.bookshelf__serial_update_first_read, "preset_update");
            }
        } else {
            toolbar.show(book, StringResources.bookshelf__serial_update_first_read, "epub_update");
        }
    }

    private void checkSerialUpdates() {
        new WebSession(StoreSessionConfig.DEFAULT) {
            @Override
            protected void onSessionTry() throws Exception {
                // This runs inside the session's try step, so the bookshelf scan and the blocking
                // network waits below happen there.
                Book[] allBooks = BookshelfManager.get().getAllBooks();
                List<Book> updatable = new ArrayList<>();
                for (Book book : allBooks) {
                    if (book.isSerial()) {
                        SerialBook serialBook = (SerialBook) book;
                        SerialDetail detail = serialBook.getSerialDetail();
                        // Serials with no detail, and serials already marked finished, are never
                        // checked.
                        if (detail != null && !detail.finished) {
                            updatable.add(serialBook);
                        }
                    }
                }
                // Without unfinished serials, the preset books are checked instead
                List<? extends Book> candidates;
                if (updatable.isEmpty()) {
                    candidates = BookshelfManager.get().getPresetBooks();
                } else {
                    candidates = updatable;
                }
                // getPresetBooks may return null. Either null or an empty list ends the try with
                // nothing sent.
                if (candidates == null || candidates.isEmpty()) {
                    return;
                }
                // Blocks until every batch of the update query has answered.
                WebServiceResult<List<String>> result = new BookUpdateApi(this).queryUpdatedBookIds(candidates);
                if (result.value.isEmpty()) {
                    return;
                }
                // The same test that picked the candidates picks the lookup, so returned ids are
                // searched in the list that was actually sent.
                if (updatable.isEmpty()) {
                    for (String uuid : result.value) {
                        PresetBook presetBook = BookshelfManager.get().findPresetBook(uuid);
                        if (presetBook == null) {
                            continue;
                        }
                        // nextInt(3) + 1 yields an update count from 1 to 3.
                        presetBook.updateCount = new Random().nextInt(3) + 1;
                    }
                } else {
                    // The latch gets one count per returned id. Ids with no book count down at
                    // once, and others count down on either the value callback or the failure
                    // runnable, so the await ends once every refresh has finished.
                    final CountDownLatch latch = new CountDownLatch(result.value.size());
                    for (String uuid : result.value) {
                        SerialBook serialBook = (SerialBook) BookshelfManager.get().findBook(uuid);
                        if (serialBook == null) {
                            latch.countDown();
                            continue;
                        }
                        serialBook.refreshFictionDetail(false, new ValueCallback<DkStoreFictionDetail>() {
                            @Override
                            public void onValue(DkStoreFictionDetail value) {
                                latch.countDown();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                latch.countDown();
                            }
                        });
                    }
                    latch.await();
                }
            }

            @Override
            protected void onSessionSucceeded() {
                // Redraws from bookshelf state that the check may have changed.
                showSerialUpdate();
            }

            @Override
            protected void onSessionFailed() {
            }
        }.open();
    }
}
