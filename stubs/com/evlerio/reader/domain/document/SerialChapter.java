/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

/**
 * A chapter that the store serves on its own.
 */
public interface SerialChapter {

    /**
     * True once the chapter's download has ended, whatever its outcome.
     */
    boolean isSerialChapterAvailable();

    /**
     * True when the chapter came without readable text.
     */
    boolean hasContentError();
}
