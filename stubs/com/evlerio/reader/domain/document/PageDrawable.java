/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evlerio.reader.domain.document.epub.EpubChapter;

import java.util.List;

/**
 * Draws the lines of a page inside the page margins of its bounds.
 */
public class PageDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RenderParams renderParams = new RenderParams();
    private final PageOverlay overlay = new PageOverlay(new ColorDrawable(0));
    private final DocumentPage page;
    private final EpubChapter chapter;
    private final Rect margins;
    private final int lineHeight;

    /**
     * How the page is drawn: blank when it has no text.
     */
    public static class RenderParams {
        public boolean blank;
    }

    public PageDrawable(DocumentPage page, EpubChapter chapter, Rect margins, float textSize, int lineHeight) {
        this.page = page;
        this.chapter = chapter;
        this.margins = margins;
        this.lineHeight = lineHeight;
        paint.setTextSize(textSize);
        renderParams.blank = chapter == null || chapter.getBlocks().isEmpty();
    }

    public DocumentPage getPage() {
        return page;
    }

    /**
     * The chapter as seen from this page; null for a page of no chapter.
     */
    public EpubChapter getChapter() {
        return chapter;
    }

    public RenderParams getRenderParams() {
        return renderParams;
    }

    public PageOverlay getOverlay() {
        return overlay;
    }

    /**
     * Where the page is drawn within the bounds; empty while it has nothing to draw.
     */
    public Rect getTrimRect() {
        return renderParams.blank ? new Rect() : new Rect(getBounds());
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        if (renderParams.blank) {
            return;
        }
        List<String> lines = chapter.getBlocks();
        Rect bounds = getBounds();
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), bounds.left + margins.left,
                    bounds.top + margins.top + (i + 1) * lineHeight, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
