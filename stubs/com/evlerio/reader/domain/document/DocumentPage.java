/*
 * Stand-in for the document engine (documents, chapters, anchors, typesetting, page metrics and
 * page drawables), which is not rebuilt: it lays a chapter's text out into pages of so many lines
 * and draws them.
 */
package com.evlerio.reader.domain.document;

/**
 * A laid-out page of a document.
 */
public class DocumentPage {
    private final Document document;

    public DocumentPage(Document document) {
        this.document = document;
    }

    /**
     * The document as seen from this page: its content starts at the page.
     */
    public Document getDocument() {
        return document;
    }
}
