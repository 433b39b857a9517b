/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

/**
 * A place in the text; the engine's places are the starts of pages.
 */
public class TextAnchor extends DocumentAnchor {

    public TextAnchor(int chapterIndex, int pageIndex) {
        super(chapterIndex, pageIndex);
    }
}
