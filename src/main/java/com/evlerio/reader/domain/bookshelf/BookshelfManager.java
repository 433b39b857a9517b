package com.evlerio.reader.domain.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.evlerio.core.database.DatabaseWrapper;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.R;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookService;
import com.evlerio.reader.provider.BookColumns;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bookshelf: the books the user added, kept in the database, and the books opened from the
 * store in this run. A book's details come from the store's book info.
 */
public class BookshelfManager {
    private static final String DATABASE_NAME = "bookshelf.db";
    private static BookshelfManager instance;
    private final Map<String, Book> books = new HashMap<>();
    private final DatabaseWrapper database;

    private BookshelfManager() {
        database = new DatabaseWrapper(DkApp.get().getDatabasePath(DATABASE_NAME).getPath(),
                DkApp.get().getDatabasePath(DATABASE_NAME + ".bak").getPath());
        database.execSql("CREATE TABLE IF NOT EXISTS " + BookColumns.bookinfoTable + " ("
                + BookColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BookColumns.bookinfoBookId + " TEXT UNIQUE, "
                + BookColumns.bookinfoBookName + " TEXT, "
                + BookColumns.coverUrl + " TEXT, "
                + BookColumns.bookinfoBookType + " TEXT, "
                + BookColumns.bookinfoResourceType + " TEXT, "
                + BookColumns.bookinfoCreateTime + " INTEGER)");
    }

    public static synchronized BookshelfManager get() {
        if (instance == null) {
            instance = new BookshelfManager();
        }
        return instance;
    }

    /**
     * Finds the book on the shelf, else in the store as a temporary book; null when neither knows
     * it. It asks the store over the network, so it runs on a worker thread.
     */
    public Book getBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        Book book;
        synchronized (this) {
            book = books.get(bookId);
        }
        if (book != null) {
            return book;
        }
        JSONObject row = findShelfRow(bookId);
        WebResult<JSONObject> info = null;
        try {
            info = new DkStoreBookService(null, null).fetchBookInfo(bookId);
        } catch (Exception e) {
            // A shelf book opens with what the shelf keeps; a store book needs the store.
        }
        boolean inStore = info != null && info.statusCode == 0;
        if (row == null && !inStore) {
            return null;
        }
        JSONObject details = inStore ? info.value : row;
        if (details.optString("book_type").equals(BookType.SERIAL.name())
                || details.optString("package_type").equals(BookPackageType.EPUB_OPF.name())) {
            book = new SerialBook(bookId);
        } else {
            book = new OnlineBookshelfBook(bookId);
        }
        if (row != null) {
            book.update(row);
        }
        if (inStore) {
            book.update(info.value);
        }
        book.setTemporary(row == null);
        synchronized (this) {
            // Another thread may have found the book meanwhile; the first one found is kept.
            if (!books.containsKey(bookId)) {
                books.put(bookId, book);
            }
            return books.get(bookId);
        }
    }

    /**
     * The shelf's record of the book, in the keys of the store's book info; null when the book
     * is not on the shelf.
     */
    private JSONObject findShelfRow(String bookId) {
        Cursor cursor = database.query(BookColumns.bookinfoTable, null,
                BookColumns.bookinfoBookId + " = ?", new String[]{bookId}, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            JSONObject row = new JSONObject();
            row.put("title", cursor.getString(cursor.getColumnIndexOrThrow(BookColumns.bookinfoBookName)));
            row.put("cover", cursor.getString(cursor.getColumnIndexOrThrow(BookColumns.coverUrl)));
            row.put("book_type", cursor.getString(cursor.getColumnIndexOrThrow(BookColumns.bookinfoBookType)));
            row.put("package_type", cursor.getString(cursor.getColumnIndexOrThrow(BookColumns.bookinfoResourceType)));
            return row;
        } catch (JSONException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Puts the book on the shelf; a book already there succeeds at once.
     */
    synchronized void addBook(OnlineBookshelfBook book, BookshelfOperations.AddBookCallback callback) {
        if (book.isTemporary()) {
            ContentValues values = new ContentValues();
            values.put(BookColumns.bookinfoBookId, book.getBookId());
            values.put(BookColumns.bookinfoBookName, book.getTitle());
            values.put(BookColumns.coverUrl, book.getCoverUrl());
            values.put(BookColumns.bookinfoBookType, book.getBookType().name());
            values.put(BookColumns.bookinfoResourceType, book.getPackageType().name());
            values.put(BookColumns.bookinfoCreateTime, System.currentTimeMillis());
            try {
                database.insertOrThrow(BookColumns.bookinfoTable, null, values);
            } catch (SQLException e) {
                callback.onFailure(DkApp.get().getString(R.string.reading__shared__add_to_bookshelf_failed));
                return;
            }
            book.setTemporary(false);
        }
        callback.onSuccess(book);
    }

    // Book updates
    private final List<BookUpdateNotifier.BookUpdateListener> updateListeners = new ArrayList<>();

    public void addUpdateListener(BookUpdateNotifier.BookUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeUpdateListener(BookUpdateNotifier.BookUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Tells the listeners that the book changed, on the main thread.
     */
    void notifyBookUpdated(Book book) {
        for (BookUpdateNotifier.BookUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onBookUpdated(book);
        }
    }
}
