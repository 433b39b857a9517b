/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

/**
 * A book's content as the reader shows it: laid out in pages of the page metrics.
 */
public abstract class Document {

    public abstract PageMetrics getPageMetrics();

    public abstract TextStyle getTextStyle();

    public abstract Typesetting getTypesetting();

    public abstract int getPageCount();

    /**
     * The page's place among all pages of the document, from 0.
     */
    public abstract int getPageIndex(DocumentAnchor anchor);

    /**
     * The anchor of the page; null outside the document.
     */
    public abstract DocumentAnchor getAnchor(int pageIndex);

    public abstract PageDrawable getPageDrawable(DocumentAnchor anchor);
}
