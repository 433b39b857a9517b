/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

import android.graphics.drawable.Drawable;

/**
 * What is drawn over a page.
 */
public class PageOverlay {
    public Drawable drawable;

    public PageOverlay(Drawable drawable) {
        this.drawable = drawable;
    }
}
