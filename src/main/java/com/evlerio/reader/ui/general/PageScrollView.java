package com.evlerio.reader.ui.general;

import android.content.Context;
import android.view.View;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.core.ui.LinearScrollView;

/**
 * A horizontal pager: each shown child is one page as large as the view. A drag ends on a whole
 * page, the next or previous one when the finger flung towards it; the showing page changes
 * (onFlip) as soon as the target page is known.
 */
public class PageScrollView extends LinearScrollView {

    public interface OnFlipListener {
        void onFlip(int fromChild, int toChild);
    }

    private OnFlipListener onFlipListener;
    private int showingIndex = -1;

    public PageScrollView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnFlipListener(OnFlipListener listener) {
        onFlipListener = listener;
    }

    /**
     * The child index of the page shown, or -1 before any page was chosen.
     */
    public int getShowingChildIndex() {
        return showingIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int pages = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                pages++;
            }
        }
        setContentSize(pages * width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the showing page in view when the pages move, such as when one is hidden.
        if (showingIndex >= 0 && showingIndex < getChildCount() && getScrollState() == ScrollState.IDLE) {
            scrollTo(getChildAt(showingIndex).getLeft(), 0);
        }
    }

    public void jumpToPage(int page) {
        flip(page);
        scrollTo(getChildAt(page).getLeft(), 0);
        setScrollState(ScrollState.IDLE);
    }

    public void smoothScrollToPage(int page, int duration, Runnable onFinish, Runnable onCancel) {
        flip(page);
        scrollSmoothly(getChildAt(page).getLeft(), 0, duration, onFinish, onCancel);
    }

    public void reset() {
        showingIndex = -1;
        scrollTo(0, 0);
        setScrollState(ScrollState.IDLE);
    }

    @Override
    protected void onDragFinished(float velocityX, float velocityY) {
        int page = pageAt(getScrollX() + getWidth() / 2);
        if (velocityX != 0) {
            // The page whose left part is in view, and the one after it.
            int left = pageAt(getScrollX());
            page = velocityX > 0 ? left : nextShownPage(left);
        }
        if (page < 0) {
            super.onDragFinished(0, 0);
        } else {
            smoothScrollToPage(page, DisplayUtils.getScrollTime(1), null, null);
        }
    }

    private int pageAt(int x) {
        int found = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && (found < 0 || child.getLeft() <= x)) {
                found = i;
            }
        }
        return found;
    }

    private int nextShownPage(int page) {
        for (int i = page + 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                return i;
            }
        }
        return page;
    }

    private void flip(int page) {
        if (page != showingIndex) {
            int from = showingIndex;
            showingIndex = page;
            if (onFlipListener != null) {
                onFlipListener.onFlip(from, page);
            }
        }
    }
}
