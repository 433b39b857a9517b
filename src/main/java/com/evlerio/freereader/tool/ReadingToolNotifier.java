/*
 * Decides which book the reading notification toolbar shows. When there is a recent reading book,
 * refresh shows it with a continue label. Otherwise it shows a random book from the last channel
 * fetch, or, before any fetch has produced books, a random tip from the resources. In that
 * no-recent-book case it also starts a channel fetch at most once every five minutes, and that
 * fetch shows a new random book itself when it succeeds.
 */
package com.evlerio.freereader.tool;

import android.app.Service;
import android.content.res.Resources;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.webservices.WebServiceResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.bookshelf.RecentReading;
import com.evlerio.reader.ui.general.TimeThrottle;
import com.evlerio.resources.values.ArrayResources;
import com.evlerio.resources.values.LayoutResources;
import com.evlerio.resources.values.StringResources;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

class ReadingToolNotifier implements ToolNotifier {

    private NotificationToolbar toolbar;
    /**
     * Filled only by fetchChannels. It is cleared and refilled only when a fetch returns a
     * non-empty list, so a failed or empty fetch keeps the previous books.
     */
    private List<BookItem> pendingBooks = new LinkedList<>();
    /**
     * 300000 ms is five minutes between channel fetches.
     */
    private TimeThrottle refreshThrottle = new TimeThrottle(300000L);

    ReadingToolNotifier(Service service) {
        toolbar = new NotificationToolbar(service, 100,
                LayoutResources.general__notification_toolbar, true);
    }

    @Override
    public void refresh() {
        RecentReading book = BookshelfManager.get().getRecentReading();
        if (book == null) {
            // The fetch runs asynchronously, so this refresh still shows from the old list or a
            // tip.
            refreshThrottle.runIfDue(new Runnable() {
                @Override
                public void run() {
                    fetchChannels();
                }
            });
            if (pendingBooks == null || pendingBooks.isEmpty()) {
                showRecommendedBook();
            } else {
                showRandomBook(pendingBooks);
            }
        } else {
            showRecentBook(book);
        }
    }

    private void fetchChannels() {
        new WebSession() {
            private WebServiceResult<LinkedList<BookItem>> result;

            @Override
            protected void onSessionTry() throws Exception {
                result = new BookUpdateApi(this).fetchChannelBooks();
            }

            @Override
            protected void onSessionSucceeded() {
                // A list replaces the pending books only when the status code is zero and the list
                // is non-empty.
                if (result.statusCode == 0) {
                    if (result.value != null && !result.value.isEmpty()) {
                        pendingBooks.clear();
                        pendingBooks.addAll(result.value);
                        showRandomBook(pendingBooks);
                    }
                }
            }

            @Override
            protected void onSessionFailed() {

            }
        }.open();
    }

    private void showRandomBook(List<BookItem> books) {
        // nextInt needs a positive bound, and both callers pass only non-empty lists.
        int index = new Random().nextInt(books.size());
        toolbar.show(books.get(index), StringResources.bookshelf__recently_reading_single_view__start, "channel");
    }

    private void showRecommendedBook() {
        Resources resources = DkApp.get().getResources();
        String[] tips = resources.getStringArray(ArrayResources.general__notification_toolbar_book_tips_array);

        // The tips array must hold at least one entry, or nextInt throws.
        String tip = tips[new Random().nextInt(tips.length)];
        toolbar.show(BookItem.fromTip(tip),
                StringResources.bookshelf__recently_reading_single_view__start, "recommend");
    }

    private void showRecentBook(RecentReading book) {
        toolbar.show(BookItem.fromRecentBook(book),
                StringResources.bookshelf__recently_reading_single_view__continue, "recent");
    }
}
