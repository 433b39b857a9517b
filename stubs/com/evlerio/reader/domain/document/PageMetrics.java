/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

import android.graphics.Rect;

/**
 * The size of a page, the gap between its lines (in text sizes) and its padding around the text.
 */
public class PageMetrics {
    public final int width;
    public final int height;
    public final double lineGap;
    private final Rect padding;

    public PageMetrics(int width, int height, double lineGap, Rect padding) {
        this.width = width;
        this.height = height;
        this.lineGap = lineGap;
        this.padding = padding;
    }

    public Rect getPadding() {
        return padding;
    }
}
