/*
 * Page view that adds two extras to ReadingPageView: a gift card on the document's first page when
 * the reading feature has a redeem benefit, and an ad view for pages whose item is an
 * AdViewProvider. setPage clears the previous gift and custom views and picks up the page's ad
 * view unless that ad is dismissed for the anchor. While an ad is shown, the page decoration is
 * hidden. layoutGift inflates and pads the gift view, and resume and pause start and stop a video
 * inside the ad. drawPageContent draws ad pages without the usual overlays, drawing only the
 * page's own overlay drawable fitted to the frame.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.domain.cloud.DkCloudRedeemBenefit;
import com.evlerio.reader.domain.document.FramedPageDrawable;
import com.evlerio.reader.domain.document.PageOverlay;
import com.evlerio.reader.domain.document.epub.EpubDocument;
import com.evlerio.readercore.R;

public class GiftPageView extends ReadingPageView {
    private GiftView giftView = null;
    private View adView = null;

    /**
     * When set, takes precedence over adView in attachAdView, and counts as custom content.
     */
    private View customView = null;

    private final ReadingBrightnessFeature readingFeature = ManagedContext.from(getContext()).queryFeature(ReadingBrightnessFeature.class);
    /**
     * Read once, when the view is constructed, from the reading feature.
     */
    private final DkCloudRedeemBenefit redeemBenefit = readingFeature.getRedeemBenefit();

    public GiftPageView(Context context, PagesContainer pagesContainer) {
        super(context, pagesContainer);
    }

    @Override
    public void setPage(ReaderPage page) {
        super.setPage(page);

        if (redeemBenefit != null) {
            // With a benefit, the gift view is removed on every page change; layoutGift adds it
            // again only on the first page.
            removeViewInLayout(giftView);
            giftView = null;
        }

        if (customView != null) {
            removeViewInLayout(customView);
            customView = null;
        }

        // A null page, a non-ad item or an ad dismissed for this anchor all leave adView null.
        if (page != null && page.getPageItem() instanceof AdViewProvider && !readingFeature.isAdDismissed(page.getAnchor())) {
            adView = ((AdViewProvider) page.getPageItem()).getAdView();
        } else {
            adView = null;
        }

        if (adView != null) {
            pageDecorView.setVisibility(View.GONE);
        } else {
            pageDecorView.setVisibility(View.VISIBLE);
        }
        // A null adView clears the holder's custom view.
        customViewHolder.setCustomView(adView);
    }

    @Override
    protected void layoutGift(ReaderPage page) {
        super.layoutGift(page);

        Rect pageTrimRect = getPageDrawable().getTrimRect();
        // An empty trim rect skips gift placement entirely.
        if (!pageTrimRect.isEmpty()) {
            if (redeemBenefit != null) {
                EpubDocument epubDocument = (EpubDocument) getPageDrawable().getPage().getDocument();
                // The first page is identified by a content offset of zero. The cast requires that
                // the page's document is an EpubDocument.
                boolean isFirstPage = epubDocument.getContentOffset() == 0;

                // The gift card is only placed on the very first page.
                if (isFirstPage) {
                    removeViewInLayout(giftView);
                    giftView = (GiftView) LayoutInflater.from(getContext()).inflate(R.layout.reading__gift_view, this, false);
                    giftView.setGiftCart(redeemBenefit);
                    giftView.setStatusColor(ManagedContext.from(getContext()).queryFeature(ReadingBrightnessFeature.class).getStatusColor());
                    Rect readingBounds = ManagedContext.from(getContext()).queryFeature(ReadingBrightnessFeature.class).getPageBounds();
                    Rect viewPadding = ManagedContext.from(getContext()).queryFeature(ReadingBrightnessFeature.class).getDocument().getTypesetting().getPageMargins();
                    // Left and top padding are the trim offset plus the page margin; right and
                    // bottom are the gap from the trim edge to the reading bounds plus the margin.
                    // Example: width 1080, trim right 1040 and right margin 40 give right padding
                    // 80.
                    giftView.setPadding(pageTrimRect.left + viewPadding.left,
                            pageTrimRect.top + viewPadding.top,
                            readingBounds.width() - pageTrimRect.right + viewPadding.right,
                            readingBounds.height() - pageTrimRect.bottom + viewPadding.bottom);
                    addView(giftView);
                }
            }
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        if (adView != null) {
            // The video view is looked up by id inside the ad view each time; ads without one are
            // skipped.
            AdVideoView videoView = adView.findViewById(R.id.reading__video_view__video);
            if (videoView != null) {
                videoView.requestFocus();
                videoView.startPlayback();
            }
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (adView != null) {
            AdVideoView videoView = adView.findViewById(R.id.reading__video_view__video);
            if (videoView != null) {
                videoView.stopPlayback(false);
            }
        }
    }

    @Override
    public void setStatusColor(int color) {
        super.setStatusColor(color);
        // The status color is forwarded so the gift card matches the page.
        if (giftView != null) {
            giftView.setStatusColor(color);
        }
    }

    @Override
    public boolean hasCustomContent() {
        return customView != null || adView != null;
    }

    @Override
    public boolean isAdViewVisible() {
        // Counts as visible whenever an ad view is set and ReadingAdManager does not report it
        // hidden.
        return adView != null && !ReadingAdManager.isAdHidden(adView);
    }

    @Override
    public void attachAdView() {
        // Binds the custom view if there is one, otherwise the ad view, and nothing when both are
        // null.
        if (customView != null) {
            readingFeature.getAdController().bindAdView(customView);
        } else if (adView != null) {
            readingFeature.getAdController().bindAdView(adView);
        }
    }

    @Override
    protected PageDrawer createPageDrawer(Context context) {
        return new ChapterStatusView(context);
    }

    @Override
    protected void drawPageContent(Canvas canvas, boolean drawPageOverlays) {
        if (pageDrawable == null) {
            super.drawPageContent(canvas, drawPageOverlays);
            return;
        }

        // An ad page with blank render params draws nothing. Otherwise its content is drawn
        // without overlays, and then only the page overlay drawable is drawn, sized to the frame
        // bounds for a framed drawable or to the full bounds otherwise.
        if (currentPage.getPageItem() instanceof AdViewProvider) {
            if (pageDrawable.getRenderParams().blank) {
                return;
            }

            super.drawPageContent(canvas, false);

            PageOverlay pageOverlay = pageDrawable.getOverlay();
            if (pageDrawable instanceof FramedPageDrawable) {
                pageOverlay.drawable.setBounds(((FramedPageDrawable) pageDrawable).getFrameBounds());
            } else {
                pageOverlay.drawable.setBounds(pageDrawable.getBounds());
            }
            pageOverlay.drawable.draw(canvas);
        } else {
            super.drawPageContent(canvas, drawPageOverlays);
        }
    }
}
