/*
 * Draws one page of the document and stacks views over it in child order: the page drawer, then
 * the custom view holder, then the decoration, with the add-to-shelf drawable drawn last in
 * dispatchDraw. setPage stores the page, and updatePage gets the page drawable from the document.
 * It sizes that drawable to the reader's page bounds, fills in the title, page number and
 * accessibility text, and passes the chapter to the drawer. The owner calls layoutGift after
 * setting a page, because only that call gives the button the bounds and hit rect that drawing and
 * onTouchEvent rely on.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.R;
import com.evlerio.reader.domain.document.Document;
import com.evlerio.reader.domain.document.PageDrawable;
import com.evlerio.reader.domain.document.epub.EpubChapter;

/**
 * One reading page: the page's text drawn from the document, its chapter's state over it (the
 * page drawer), a holder for a view that takes the page's place, and the page decoration: the
 * chapter name, the page number and, on a book not on the shelf yet, the add-to-shelf button.
 */
public class ReadingPageView extends FrameLayout {
    /**
     * Inflated without attaching, then added as the last child, so it lies over the drawer and the
     * held view.
     */
    protected final View pageDecorView;
    protected final CustomViewHolder customViewHolder;
    protected PageDrawable pageDrawable;
    protected ReaderPage currentPage;
    private final PagesContainer pagesContainer;
    private final PageDrawer pageDrawer;
    private final TextView titleView;
    private final TextView pageNumberView;
    private final ReadingBrightnessFeature reader;
    /**
     * Null unless the book was temporary when this view was built; every use checks for null.
     */
    private final AddToShelfDrawable addToShelf;

    /**
     * Holds a view shown in the page's place, such as an ad: it hides the page's text and its
     * chapter's state.
     */
    public class CustomViewHolder extends FrameLayout {

        public CustomViewHolder(Context context) {
            super(context);
        }

        public void setCustomView(View view) {
            removeAllViews();
            // The ad background shows only while a view is held, and the drawer is hidden under
            // it; passing null brings the drawer back.
            setBackground(view == null ? null : reader.getAdBackground());
            pageDrawer.setVisibility(view == null ? View.VISIBLE : View.INVISIBLE);
            if (view != null) {
                // A view can have only one parent, and addView throws if it still has one.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public ReadingPageView(Context context, PagesContainer pagesContainer) {
        super(context);
        this.pagesContainer = pagesContainer;
        reader = ManagedContext.from(context).queryFeature(ReadingBrightnessFeature.class);
        // A FrameLayout skips onDraw by default; without this call the page text would never be
        // drawn.
        setWillNotDraw(false);
        pageDrawer = createPageDrawer(context);
        addView(pageDrawer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customViewHolder = new CustomViewHolder(context);
        addView(customViewHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pageDecorView = LayoutInflater.from(context).inflate(R.layout.reading__page_decor_view, this, false);
        titleView = pageDecorView.findViewById(R.id.reading__page_decor_view__title);
        pageNumberView = pageDecorView.findViewById(R.id.reading__page_decor_view__page_number);
        addView(pageDecorView);
        addToShelf = reader.getBook().isTemporary() ? new AddToShelfDrawable(context, reader) : null;
        if (addToShelf != null) {
            // With this view as its callback, the drawable's invalidations redraw this view;
            // verifyDrawable below accepts them.
            addToShelf.setCallback(this);
        }
        setStatusColor(reader.getStatusColor());
    }

    public void setPage(ReaderPage page) {
        currentPage = page;
        updatePage(page);
    }

    /**
     * Lays the same page out again, as the document now has it.
     */
    void refreshPage() {
        updatePage(currentPage);
        layoutGift(currentPage);
    }

    private void updatePage(ReaderPage page) {
        Document document = reader.getDocument();
        // A null page leaves the drawable and chapter null, so the title and number are empty,
        // there is no description, and the drawer gets no chapter.
        pageDrawable = page == null ? null : document.getPageDrawable(page.getAnchor());
        EpubChapter chapter = pageDrawable == null ? null : pageDrawable.getChapter();
        if (pageDrawable != null) {
            Rect bounds = reader.getPageBounds();
            pageDrawable.setBounds(0, 0, bounds.width(), bounds.height());
            pageDrawable.setTextColor(reader.getTextColor());
        }
        titleView.setText(chapter == null ? "" : chapter.getChapterName());
        // Page numbers count from 1: index 4 of 120 pages shows "5/120".
        pageNumberView.setText(page == null ? "" : (document.getPageIndex(page.getAnchor()) + 1) + "/" + document.getPageCount());
        // The drawn text is what the page says to accessibility services.
        setContentDescription(chapter == null || chapter.getBlocks().isEmpty() ? null
                : TextUtils.join("\n", chapter.getBlocks()));
        pageDrawer.setChapter(chapter, pagesContainer.getPageViews());
        // onDraw must run again to draw the new drawable.
        invalidate();
    }

    /**
     * Lays out what goes over the page once it is set; here the add-to-shelf button at the right
     * of the header.
     */
    protected void layoutGift(ReaderPage page) {
        if (addToShelf != null) {
            Rect bounds = reader.getPageBounds();
            // Worked example at density 3 with a 1080 px page: right is 1080 - 48 = 1032, and a 48
            // px high button gets top (96 - 48) / 2 = 24, so it is centred in the top 32 dp.
            int right = bounds.width() - DisplayUtils.dip2px(getContext(), 16);
            int top = (DisplayUtils.dip2px(getContext(), 32) - addToShelf.getIntrinsicHeight()) / 2;
            addToShelf.setBounds(right - addToShelf.getIntrinsicWidth(), top, right, top + addToShelf.getIntrinsicHeight());
            // The hit rect copies the drawn bounds, so a touch counts only on the button as drawn.
            addToShelf.setHitRect(addToShelf.getBounds().left, addToShelf.getBounds().top,
                    addToShelf.getBounds().right, addToShelf.getBounds().bottom);
        }
    }

    public void onPageResume() {
    }

    /**
     * Loads the store page shown in the page again.
     */
    void reloadStore() {
        pageDrawer.reloadStore();
    }

    public void onPagePause() {
    }

    public void setStatusColor(int color) {
        titleView.setTextColor(color);
        pageNumberView.setTextColor(color);
        if (addToShelf != null) {
            addToShelf.setColor(color);
        }
    }

    public boolean hasCustomContent() {
        return false;
    }

    public boolean isAdViewVisible() {
        return false;
    }

    /**
     * Binds the ad shown in the page's place to the reader's ads.
     */
    public void attachAdView() {
    }

    protected PageDrawer createPageDrawer(Context context) {
        return new PageDrawer(context);
    }

    public PageDrawable getPageDrawable() {
        return pageDrawable;
    }

    private boolean isAddToShelfShown() {
        return addToShelf != null && (reader.getBook().isTemporary() || addToShelf.isAdded());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPageContent(canvas, true);
    }

    protected void drawPageContent(Canvas canvas, boolean drawPageOverlays) {
        if (pageDrawable == null) {
            return;
        }
        pageDrawable.draw(canvas);
        if (drawPageOverlays) {
            // The overlay's bounds are reset on every draw to follow the page drawable, whose
            // bounds updatePage may have changed.
            pageDrawable.getOverlay().drawable.setBounds(pageDrawable.getBounds());
            pageDrawable.getOverlay().drawable.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the button ends up above the decoration and any held view.
        super.dispatchDraw(canvas);
        if (isAddToShelfShown()) {
            addToShelf.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == addToShelf || super.verifyDrawable(who);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the button is hidden or the touch is outside it, the event goes to normal handling.
        // Inside it, every event is consumed so that the gesture ends here, and only ACTION_UP
        // adds the book.
        if (!isAddToShelfShown() || !addToShelf.getHitRect().contains((int) event.getX(), (int) event.getY())) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            addToShelf.addToBookshelf();
        }
        return true;
    }
}
