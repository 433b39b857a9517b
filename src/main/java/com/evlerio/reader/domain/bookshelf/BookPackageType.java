package com.evlerio.reader.domain.bookshelf;

/**
 * How a store book's content is packed: one EPUB file, or an EPUB whose chapters are fetched
 * one by one (OPF).
 */
public enum BookPackageType {
    EPUB, EPUB_OPF
}
