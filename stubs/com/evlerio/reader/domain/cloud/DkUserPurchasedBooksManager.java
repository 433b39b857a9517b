/*
 * Stand-in for the billing service's record of the books the user bought, which is not rebuilt:
 * no book is bought.
 */
package com.evlerio.reader.domain.cloud;

public class DkUserPurchasedBooksManager {
    private static final DkUserPurchasedBooksManager instance = new DkUserPurchasedBooksManager();

    public static DkUserPurchasedBooksManager getInstance() {
        return instance;
    }

    /**
     * The purchase of the book, or null when it was not bought.
     */
    public Object getPurchasedBook(String bookId) {
        return null;
    }
}
