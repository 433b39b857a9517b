/*
 * Pins launcher shortcuts for several books one after another and reports the batch once.
 * startAdding keeps only books that support launcher shortcuts or are ShortcutBook instances. A
 * queue then installs them in order, and each outcome, success or failure, advances it to the next
 * book. Every outcome also reaches one shared BatchCompletion, which reacts to the first success
 * or to all books failing.
 */
package com.evlerio.reader.domain.shortcut;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evlerio.common.permission.ShortcutPermissionGuide;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.ShortcutBook;

import java.util.LinkedList;
import java.util.List;

public class ShortcutBatchAdder {

    /**
     * Installs one book and forwards the outcome to the batch listener before asking the queue for
     * the next book, so installs run one at a time.
     */
    private static class BookShortcutTask {

        private final ShortcutQueue queue;

        BookShortcutTask(@NonNull Book book, @NonNull ShortcutQueue queue) {
            mBook = book;
            this.queue = queue;
        }

        private final Book mBook;

        void run(@NonNull final ShortcutListener listener) {
            new ShortcutInstaller().install(mBook, new ShortcutListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                    queue.processNext();
                }

                @Override
                public void onFailure() {
                    listener.onFailure();
                    queue.processNext();
                }
            });
        }
    }

    private static class ShortcutQueue {
        private int index = 0;
        private final List<Book> books;
        private final ShortcutListener callback;

        ShortcutQueue(List<Book> books, @NonNull ShortcutListener callback) {
            this.books = books;
            this.callback = callback;
            index = 0;
        }

        /**
         * Starts the install at index and advances it. It returns silently when the list is empty
         * or exhausted, so an empty list produces no callback at all.
         */
        void processNext() {
            if (books.size() == 0) {
                return;
            }

            if (index >= books.size()) {
                return;
            }

            Book book = books.get(index++);
            final BookShortcutTask task = new BookShortcutTask(book, this);
            task.run(callback);

        }
    }

    /**
     * Counts failures down from the filtered list size; zero means the batch has been reported,
     * and any later callback is ignored.
     */
    private static class BatchCompletion implements ShortcutListener {
        private final ManagedContext host;
        private final List<Book> books;
        private int remaining;

        BatchCompletion(ManagedContext host, List<Book> books) {
            this.host = host;
            this.remaining = books.size();
            this.books = books;
        }

        @Override
        public synchronized void onSuccess() {
            if (remaining == 0) {
                return;
            }
            // Zeroing the count makes the first success final, so the toast shows once.
            // books.get(0) cannot fail because remaining started at the list size and was
            // non-zero.
            remaining = 0;
            if (ReaderEnv.get().getLastShowShortcutVersion() != ReaderEnv.get().getVersionCode()) {

                host.queryFeature(ReaderFeature.class).showPopup(new ShortcutGuideController(host, books.get(0)));
            }
            Toast.makeText(host, String.format(DkApp.get().getString(R.string.general__add_book_to_launcher__success)), Toast.LENGTH_LONG).show();
        }

        @Override
        public synchronized void onFailure() {
            if (remaining == 0) {
                return;
            }
            remaining--;
            // 全部失败后才提示
            if (remaining == 0) {
                // With three books all failing, remaining goes 3, 2, 1, 0, so only the third
                // failure gets here. A connected network leads to the permission guide, otherwise
                // a network error toast.
                if (NetworkMonitor.getInstance().isNetworkConnected()) {
                    host.queryFeature(ReaderFeature.class).showPopup(ShortcutPermissionGuide.createDialog(host));
                } else {
                    Toast.makeText(host, R.string.account__error_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final ManagedContext host;
    private final List<Book> books;

    public ShortcutBatchAdder(@NonNull ManagedContext host, @NonNull List<Book> books) {
        this.host = host;
        this.books = books;
    }

    public void startAdding() {
        // Filters into a new list, leaving the caller's list untouched; the completion and the
        // queue share this filtered list.
        List<Book> list = new LinkedList<>();
        for (Book book : books) {
            if (book.supportsLauncherShortcut() || book instanceof ShortcutBook) {
                list.add(book);
            }
        }
        final BatchCompletion completion = new BatchCompletion(host, list);

        new ShortcutQueue(list, completion).processNext();

    }
}
