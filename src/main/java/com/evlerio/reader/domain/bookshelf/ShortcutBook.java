package com.evlerio.reader.domain.bookshelf;

/**
 * Marks a kind of book that gets a home-screen shortcut whatever its own shortcut support says.
 */
public interface ShortcutBook {
}
