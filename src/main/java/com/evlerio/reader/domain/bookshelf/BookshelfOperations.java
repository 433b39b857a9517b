package com.evlerio.reader.domain.bookshelf;

/**
 * What the shelf does with books.
 */
public interface BookshelfOperations {

    /**
     * Hears how adding a book to the shelf ended.
     */
    interface AddBookCallback {
        void onSuccess(Book book);

        void onFailure(String error);
    }
}
