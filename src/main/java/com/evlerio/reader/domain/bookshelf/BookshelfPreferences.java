package com.evlerio.reader.domain.bookshelf;

import com.evlerio.reader.ReaderEnv;

/**
 * How the bookshelf is laid out: books inline in a grid (the setting "bookshelf_inline_layout",
 * on unless turned off) or in a list.
 */
public class BookshelfPreferences {
    private static final BookshelfPreferences instance = new BookshelfPreferences();

    public static BookshelfPreferences getInstance() {
        return instance;
    }

    public boolean isInlineLayout() {
        return ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.GLOBAL, "bookshelf_inline_layout", true);
    }
}
