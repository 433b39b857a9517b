/*
 * Splices at most one ad page into the document page sequence when ads are enabled and the account
 * is not ad-free. Each page item is an AdAwarePage. Its getPage either returns the plain document
 * page or a CustomAdPage that wraps the fetched ad view. The outer fields adView and adPageIndex
 * record the single inserted ad and are shared by every page item and by the adapter.
 * adPagesBlocked starts true and is set again by setDocument. It is cleared only when the adapter
 * reports that exactly one page was removed, so no ad appears before that.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.domain.cloud.CloudManager;
import com.evlerio.reader.domain.document.DocumentAnchor;
import com.evlerio.reader.ui.general.PagesView;

public class AdPagesView extends DocPagesView {
    /**
     * Looked up once, when the view is constructed, from the managed context of the view's
     * context.
     */
    private final ReadingBrightnessFeature readingFeature = ManagedContext.from(getContext()).queryFeature(ReadingBrightnessFeature.class);
    private View adView = null;
    /**
     * Holds a page index from getPageIndex, not a view offset; -1 means no ad page is recorded.
     */
    private int adPageIndex = -1;
    private boolean adPagesBlocked = true;

    @Override
    protected DocPage createPageItem(DocumentAnchor anchor) {
        return createAdAwarePage(anchor);
    }

    public AdPagesView(Context context) {
        super(context);
        setAdapter(new PageAdapter());
    }

    protected AdAwarePage createAdAwarePage(DocumentAnchor anchor) {
        return new AdAwarePage(anchor);
    }

    @Override
    public void setDocument(DocumentAnchor anchor) {
        // Reblocks ads for the new document. While blocked, getPage also drops any ad page
        // recorded for the previous document.
        adPagesBlocked = true;
        super.setDocument(anchor);
    }

    protected class AdAwarePage extends DocPage {
        public AdAwarePage(DocumentAnchor anchor) {
            super(anchor);
        }

        @Override
        public PagesView.PageItem getPage(int index) {
            // When ads are off or the account is ad-free, every page passes straight through and
            // the recorded ad state is left untouched.
            if (!readingFeature.isAdEnabled() || CloudManager.getInstance().isAdFree()) {
                return super.getPage(index);
            }

            if (adPagesBlocked) {
                adView = null;
                adPageIndex = -1;
                return super.getPage(index);
            }

            // Runs on every lookup that gets past the two checks above, whether or not this lookup
            // produces an ad page.
            readingFeature.prepareAd(AdPagesView.this.getContext());

            if (adView == null) {
                // A new ad page is only inserted after the last page.
                if (index == AdPagesView.this.getMaxPageOffset()) {
                    View view = readingFeature.fetchAdView(AdPagesView.this.getContext());
                    if (view != null) {
                        CustomAdPage page = new CustomAdPage(getAnchorAt(index), view);
                        adView = view;
                        // Stores a page index rather than the offset, so the ad keeps its place;
                        // its current offset is recomputed from this index on each later lookup.
                        adPageIndex = AdPagesView.this.getPageIndex(index);
                        return page;
                    }
                }

                return super.getPage(index);
            } else {
                // Shift the neighbouring pages around the ad page already inserted.
                int currentViewPageIndex = AdPagesView.this.getPageOffset(adPageIndex);
                // Example: with the ad at offset 5, offsets 0 to 4 read the same document pages,
                // offset 5 is the ad, and offset 6 reads document page 5 through index - 1.
                if (currentViewPageIndex >= 0) {
                    if (index < currentViewPageIndex) {
                        return super.getPage(index);
                    } else if (index > currentViewPageIndex) {
                        return super.getPage(index - 1);
                    } else {
                        return new CustomAdPage(getAnchorAt(index), adView);
                    }
                } else {
                    // When the ad's offset is negative, offsets above it pass through unchanged
                    // and offsets below it read index + 1.
                    if (index > currentViewPageIndex) {
                        return super.getPage(index);
                    } else if (index < currentViewPageIndex) {
                        return super.getPage(index + 1);
                    } else {
                        return new CustomAdPage(getAnchorAt(index), adView);
                    }
                }
            }
        }
    }

    /**
     * Still an AdAwarePage, so its own getPage follows the same ad logic. GiftPageView recognises
     * it through AdViewProvider and shows the ad view it carries.
     */
    public class CustomAdPage extends AdAwarePage implements AdViewProvider {
        private final View adView;

        public CustomAdPage(DocumentAnchor anchor, View view) {
            super(anchor);
            adView = view;
        }

        @Override
        public View getAdView() {
            return adView;
        }
    }

    private class PageAdapter extends PagesAdapter {
        private PageAdapter() {
            super();
        }

        @Override
        protected ReadingPageView createPageView() {
            // Every page view is a GiftPageView bound back to this container.
            return new GiftPageView(AdPagesView.this.getContext(), AdPagesView.this);
        }

        @Override
        public boolean isPageDismissed(PagesView.PageData page) {
            // The reading feature decides dismissal per anchor. The cast requires that each page
            // passed in is a ReaderPage.
            return AdPagesView.this.readingFeature.isAdDismissed(((ReaderPage) page).getAnchor());
        }

        @Override
        public void onPagesRemoved(int startIndex, int count) {
            if (adView != null) {
                // Clears the ad only when the removed range [startIndex, startIndex + count)
                // covers it. Example: start 3 and count 2 cover indexes 3 and 4.
                if (startIndex <= adPageIndex && startIndex + count > adPageIndex) {
                    adView = null;
                    adPageIndex = -1;
                }
            }

            super.onPagesRemoved(startIndex, count);

            // Only a removal of exactly one page unblocks ads; larger removals leave the flag as
            // it was.
            if (count == 1) {
                adPagesBlocked = false;
            }
        }
    }
}
