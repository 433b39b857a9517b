/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

import android.graphics.Rect;

/**
 * A page drawable that draws its page inside a frame.
 */
public interface FramedPageDrawable {

    Rect getFrameBounds();
}
