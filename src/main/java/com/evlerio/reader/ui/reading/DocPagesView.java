package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.domain.document.DocumentAnchor;
import com.evlerio.reader.ui.general.PagesView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the reader's document. Pages are asked for by their offset from the page shown,
 * from its page item; the adapter makes the page view and hears which pages went away.
 */
public class DocPagesView extends PagesView implements PagesContainer {
    private final List<View> pageViews = new ArrayList<>();
    private PagesAdapter adapter;
    private DocumentAnchor rootAnchor;
    private DocPage rootItem;
    private ReadingPageView pageView;

    public DocPagesView(Context context) {
        super(context);
    }

    public void setAdapter(PagesAdapter adapter) {
        this.adapter = adapter;
    }

    private Document getDocument() {
        return ManagedContext.from(getContext()).queryFeature(ReadingBrightnessFeature.class).getDocument();
    }

    protected DocPage createPageItem(DocumentAnchor anchor) {
        return new DocPage(anchor);
    }

    /**
     * Shows the document from the page at the anchor.
     */
    public void setDocument(DocumentAnchor anchor) {
        rootAnchor = anchor;
        rootItem = createPageItem(anchor);
        if (pageView == null) {
            pageView = adapter.createPageView();
            pageViews.add(pageView);
            addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        showPage(getPageAt(0));
    }

    @Override
    public Iterable<View> getPageViews() {
        return pageViews;
    }

    /**
     * How many pages follow the page shown.
     */
    public int getMaxPageOffset() {
        return getDocument().getPageCount() - 1 - getPageIndex(0);
    }

    public int getPageIndex(int offset) {
        return getDocument().getPageIndex(rootAnchor) + offset;
    }

    public int getPageOffset(int pageIndex) {
        return pageIndex - getPageIndex(0);
    }

    /**
     * The anchor of the page at the offset; null outside the document.
     */
    public DocumentAnchor getAnchorAt(int offset) {
        return getDocument().getAnchor(getPageIndex(offset));
    }

    public int getCurrentPageIndex() {
        return getPageIndex(0);
    }

    public DocumentAnchor getCurrentAnchor() {
        return pageView == null || pageView.currentPage == null ? null : pageView.currentPage.getAnchor();
    }

    /**
     * Lays the current page out again, as the document now has it.
     */
    public void refreshPages() {
        if (pageView != null) {
            pageView.refreshPage();
        }
    }

    /**
     * Loads the store page of the current page again, as when the reader comes back to the front.
     */
    public void reloadStore() {
        if (pageView != null) {
            pageView.reloadStore();
        }
    }

    private ReaderPage getPageAt(int offset) {
        PagesView.PageItem item = rootItem.getPage(offset);
        return item == null ? null : new ReaderPage(item, ((DocPage) item).anchor);
    }

    private void showPage(ReaderPage page) {
        pageView.setPage(page);
        pageView.layoutGift(page);
        pageView.onPageResume();
        if (pageView.isAdViewVisible()) {
            pageView.attachAdView();
        }
    }

    /**
     * The view holds the page shown: the page turned from leaves it.
     */
    @Override
    protected boolean turnPage(int delta) {
        ReaderPage page = getPageAt(delta);
        if (page != null && adapter.isPageDismissed(page)) {
            adapter.onPagesRemoved(getPageIndex(delta), 1);
            page = getPageAt(delta);
        }
        if (page == null) {
            return false;
        }
        pageView.onPagePause();
        int left = getPageIndex(0);
        rootAnchor = page.getAnchor();
        rootItem = (DocPage) page.getPageItem();
        showPage(page);
        adapter.onPagesRemoved(left, 1);
        return true;
    }

    /**
     * A page item at a place in the document; getPage gives the item at an offset.
     */
    public class DocPage implements PagesView.PageItem {
        private final DocumentAnchor anchor;

        public DocPage(DocumentAnchor anchor) {
            this.anchor = anchor;
        }

        public PagesView.PageItem getPage(int offset) {
            DocumentAnchor anchor = getAnchorAt(offset);
            return anchor == null ? null : createPageItem(anchor);
        }
    }

    /**
     * Makes the page views and hears about the pages.
     */
    public class PagesAdapter {

        public PagesAdapter() {
        }

        protected ReadingPageView createPageView() {
            return new ReadingPageView(getContext(), DocPagesView.this);
        }

        /**
         * A dismissed page is taken out of the pages when it is turned to.
         */
        public boolean isPageDismissed(PagesView.PageData page) {
            return false;
        }

        /**
         * The pages from startIndex on left the view.
         */
        public void onPagesRemoved(int startIndex, int count) {
        }
    }
}
