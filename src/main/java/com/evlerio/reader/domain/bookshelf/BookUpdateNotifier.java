package com.evlerio.reader.domain.bookshelf;

/**
 * What the shelf tells about its books.
 */
public interface BookUpdateNotifier {

    /**
     * Hears that a book changed, such as the state of its download.
     */
    interface BookUpdateListener {
        void onBookUpdated(Book book);
    }
}
