package com.evlerio.reader.domain.bookshelf;

/**
 * What a book holds: text only, or text with an audio track.
 */
public enum BookContent {
    TEXT, AUDIO_TEXT
}
