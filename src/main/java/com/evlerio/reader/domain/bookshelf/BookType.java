package com.evlerio.reader.domain.bookshelf;

/**
 * The kind of a book: a finished book or a serial that grows chapter by chapter.
 */
public enum BookType {
    NORMAL, SERIAL
}
