/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

/**
 * A place in a document: a page of a chapter.
 */
public class DocumentAnchor {
    private final int chapterIndex;
    private final int pageIndex;

    public DocumentAnchor(int chapterIndex, int pageIndex) {
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentAnchor && ((DocumentAnchor) o).chapterIndex == chapterIndex
                && ((DocumentAnchor) o).pageIndex == pageIndex;
    }

    @Override
    public int hashCode() {
        return chapterIndex * 31 + pageIndex;
    }
}
