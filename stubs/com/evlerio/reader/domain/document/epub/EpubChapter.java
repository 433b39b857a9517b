/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document.epub;

import android.graphics.Rect;

import com.evlerio.reader.domain.document.SerialChapter;

import java.util.Collections;
import java.util.List;

/**
 * A chapter as seen from one of its pages.
 */
public class EpubChapter implements SerialChapter {
    private final ChapterContent content;
    private final int chapterIndex;
    private final int pageIndex;
    private final Rect contentRect;
    private final PageSpacing pageSpacing = new PageSpacing();

    /**
     * The room kept at each end of a page: scale times factor.
     */
    public static class PageSpacing {
        public float scale;
        public float factor = 1f;
    }

    EpubChapter(ChapterContent content, int chapterIndex, int pageIndex, Rect contentRect, int lineHeight) {
        this.content = content;
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.contentRect = contentRect;
        this.pageSpacing.scale = lineHeight;
    }

    public long getChapterId() {
        return content.id;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterName() {
        return content.name;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The lines on this page.
     */
    public List<String> getBlocks() {
        return pageIndex < content.pages.size() ? content.pages.get(pageIndex) : Collections.<String>emptyList();
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public PageSpacing getPageSpacing() {
        return pageSpacing;
    }

    public boolean isPreview() {
        return content.preview;
    }

    public boolean isPaidPreview() {
        return content.preview && content.price > 0;
    }

    public boolean isFixedLayout() {
        return false;
    }

    /**
     * Whether the end of the chapter may show the store's content, as store chapters may.
     */
    public boolean isChapterEndCapable() {
        return true;
    }

    /**
     * Whether the chapter's payment was checked; billing is not rebuilt, so it never is.
     */
    public boolean isPaymentChecked() {
        return false;
    }

    public Iterable<EpubResource> getResourceList() {
        return Collections.singletonList(new EpubResource(content.downloaded ? content.errorCode : 0));
    }

    @Override
    public boolean isSerialChapterAvailable() {
        return content.downloaded;
    }

    @Override
    public boolean hasContentError() {
        return content.contentError;
    }

    /**
     * True when the chapter's text came down.
     */
    public boolean isReadable() {
        return content.downloaded && content.errorCode == 0 && !content.contentError;
    }

    /**
     * The error code of the download, from 1000 up: 1002 not purchased, 1004 mobile data not
     * allowed, 1005 the store not reached, others as the store answered; 0 without an error.
     */
    public int getErrorCode() {
        return content.errorCode;
    }

    /**
     * True when the store holds the chapter back from a book read as a whole: it lies outside
     * the part of the book the reader has.
     */
    public boolean isOutsideContent() {
        return content.outsideContent;
    }
}
