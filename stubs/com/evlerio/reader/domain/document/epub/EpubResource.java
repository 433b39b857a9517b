/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document.epub;

/**
 * A file of an EPUB chapter, such as its text. Its priority is the error code of its download,
 * from 1000 up, or 0 when it was downloaded.
 */
public class EpubResource {
    private final Meta meta = new Meta();
    private final int priority;

    public static class Meta {
        public EpubResourceType type = EpubResourceType.TEXT;
    }

    EpubResource(int priority) {
        this.priority = priority;
    }

    public Meta getMeta() {
        return meta;
    }

    public boolean isSkipped() {
        return false;
    }

    public EpubResource getParent() {
        return null;
    }

    public int getPriority() {
        return priority;
    }
}
