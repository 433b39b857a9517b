/*
 * Builds reader controllers through static factories, since every constructor is private. The
 * factory taking a book ID resolves it to a shelved Book through BookshelfManager. When that ID is
 * empty it falls back to the book ReaderEnv records as currently being read. It returns null when
 * no book can be resolved.
 */
package com.evlerio.reader;

import android.net.Uri;
import android.text.TextUtils;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.PermissionHost;
import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;

public class DkReaderController extends ReaderController {
    private DkReaderController(AppContext context) {
        super(context);
    }

    private DkReaderController(AppContext context, Uri uri) {
        super(context, uri);
    }

    private DkReaderController(PermissionHost host, Book book) {
        super(host, book);
    }

    public static DkReaderController from(PermissionHost host, String bookID) {
        // With web access off, an empty ID returns null before any lookup. With it on, an empty ID
        // goes on to the current-reading fallback below.
        if (!DkApp.get().isWebAccessEnabled() && TextUtils.isEmpty(bookID)) {
            return null;
        }
        Book book;
        if (TextUtils.isEmpty(bookID)) {
            book = BookshelfManager.get().getBook(ReaderEnv.get().getReadingBookUuid());
        } else {
            book = BookshelfManager.get().getBook(bookID);
        }
        // This is reached when neither the given ID nor the fallback uuid matches a shelved book,
        // so callers must check for null.
        if (book == null) {
            return null;
        }
        return new DkReaderController(host, book);
    }

    public static DkReaderController from(PermissionHost host, Book book) {
        return new DkReaderController(host, book);
    }

    public static DkReaderController from(PermissionHost host, Uri uri) {
        return new DkReaderController(host, uri);
    }

    public static DkReaderController from(DkMainActivity host) {
        return new DkReaderController(host);
    }
}
