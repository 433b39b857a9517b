package com.evlerio.reader.ui.reading;

import com.evlerio.reader.domain.document.DocumentAnchor;
import com.evlerio.reader.ui.general.PagesView;

/**
 * A reading page: the item it is made from and its place in the document.
 */
public class ReaderPage implements PagesView.PageData {
    private final PagesView.PageItem pageItem;
    private final DocumentAnchor anchor;

    public ReaderPage(PagesView.PageItem pageItem, DocumentAnchor anchor) {
        this.pageItem = pageItem;
        this.anchor = anchor;
    }

    public PagesView.PageItem getPageItem() {
        return pageItem;
    }

    public DocumentAnchor getAnchor() {
        return anchor;
    }
}
