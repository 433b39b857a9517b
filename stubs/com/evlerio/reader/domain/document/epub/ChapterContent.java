/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of the book's table of contents and what its download gave.
 */
class ChapterContent {
    final long id;
    final String key;
    final String name;
    final long price;
    final short version;
    boolean downloading;
    boolean downloaded;
    int errorCode;
    boolean contentError;
    boolean preview;
    boolean outsideContent;
    List<List<String>> pages = new ArrayList<>();

    ChapterContent(long id, String key, String name, long price, short version) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.price = price;
        this.version = version;
    }

    int getPageCount() {
        return Math.max(1, pages.size());
    }
}
