package com.evlerio.reader.domain.bookshelf;

/**
 * The store's limit on a free book: none, or the chapters beyond the free ones are sold.
 */
public enum BookLimitType {
    NONE, CHAPTER
}
