package com.evlerio.reader.domain.bookshelf;

/**
 * The file format of a book's content; SBK is the comic format.
 */
public enum BookFormat {
    EPUB, TXT, SBK
}
