/*
 * Stand-in for the reading statistics and their back end, which are not rebuilt: it logs and
 * keeps what is recorded in the run, and sends nothing.
 */
package com.evlerio.reader.domain.statistics;

import android.util.Log;

import com.evlerio.reader.domain.bookshelf.Book;

import java.util.ArrayList;
import java.util.List;

public class ReadingStatistics {
    private static final ReadingStatistics instance = new ReadingStatistics();
    private final List<String> contentErrors = new ArrayList<>();

    public static ReadingStatistics getInstance() {
        return instance;
    }

    public synchronized void recordContentError(Book book, String chapterKey) {
        Log.d("ReadingStatistics", "content error " + book.getBookId() + " " + chapterKey);
        contentErrors.add(book.getBookId() + "/" + chapterKey);
    }

    /**
     * The content errors of the run, as book id/chapter key.
     */
    public synchronized List<String> getContentErrors() {
        return new ArrayList<>(contentErrors);
    }
}
