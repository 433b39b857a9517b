/*
 * Builds a vertical stack of a status strip, a tab bar with a search box and buttons, and a
 * horizontally paged scroller whose pages pair by index with title tabs. Page scroll positions
 * become per-page visible fractions. Those fractions set each tab's color, size and weight, and
 * they place a dot indicator under the tabs, so the tabs animate as pages slide. Page changes flow
 * from the scroller's flip callback into the selected index and the listener. Selection requests
 * made before layout are queued and settled in one jump on the next pre-draw pass.
 */
package com.evlerio.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.sys.MainHandler;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.core.ui.LinearScrollView;
import com.evlerio.core.ui.Scrollable;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.ui.general.PageScrollView;
import com.evlerio.reader.ui.surfing.SurfingFeature;
import com.evlerio.readercore.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SurfingTabBar extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Marker index meaning keep the current page; distinct from -1, which selectedIndex uses for
     * nothing selected yet.
     */
    public static final int NO_INDEX = -2;

    /**
     * Tab text sizes in sp; a tab's drawn size is interpolated between these by how much of its
     * page is showing.
     */
    private static final int UNSELECTED_TEXT_SIZE = 14;
    private static final int SELECTED_TEXT_SIZE = 19;

    /**
     * Index last reported by the scroller's flip callback; -1 until the first flip or after reset.
     */
    protected int selectedIndex = -1;

    protected final FrameLayout rightBox;
    private final View statusView;

    /**
     * Height of the status strip, taken from the theme's page header top padding.
     */
    private final int statusHeight;
    private final LinearLayout tabBarLayout;
    private final TextView searchView;
    private final FrameLayout tabsContainer;
    private final View signDoubleView;
    private final PageScrollView pageScrollView;
    private final LinearScrollView tabScrollView;
    /**
     * Diameter in pixels of the dot drawn under the tabs.
     */
    private final int indicatorSize;

    /**
     * Visible fraction, 0 to 1, of each page keyed by page index; rebuilt on every tab bar or
     * status strip draw and on scroll.
     */
    private final SparseArray<Float> visibleRatios = new SparseArray<>();
    /**
     * Selections requested while the bar is not laid out, drained in arrival order by onPreDraw.
     */
    private final LinkedList<PendingSelection> pendingSelections = new LinkedList<>();

    private OnCurrentPageChangedListener currentPageListener = null;

    /**
     * False until onLayout runs, and set back to false by hideTabs, showTabs and reset so later
     * requests wait for the next layout.
     */
    private boolean isLaidOut = false;

    public SurfingTabBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        indicatorSize = DisplayUtils.dip2px(getContext(), 4.67f);

        tabBarLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.surfing__surfing_tab_bar, this, false);
        // Each redraw of the tab bar recomputes page visibility and restyles the tabs, so
        // invalidating tabBarLayout is how scroll progress reaches the tab text.
        tabBarLayout.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawColor(Color.WHITE);
                updateVisibleRatios();
                drawTabColors(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });

        searchView = tabBarLayout.findViewById(R.id.surfing__surfing_tab_bar_search);
        // Paints a filled rounded rectangle over the search box; the pooled paint and rectangle
        // are returned after each draw.
        searchView.setBackground(new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                Paint paint = DisplayUtils.PAINT_POOL.acquire();
                paint.setColor(0xfff7f7f7);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                RectF bounds = DisplayUtils.RECTF_POOL.acquire();
                bounds.set(0, 0, searchView.getWidth(), searchView.getHeight());
                float round = DisplayUtils.dip2px(getContext(), 17.7f);
                canvas.drawRoundRect(bounds, round, round, paint);
                DisplayUtils.RECTF_POOL.release(bounds);
                DisplayUtils.PAINT_POOL.release(paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });

        // The feature registered under ReaderFeature must also implement ReaderThemeFeature, or
        // this cast throws.
        ReaderThemeFeature themeProviderFeature = (ReaderThemeFeature) ManagedContext.from(getContext()).queryFeature(ReaderFeature.class);
        statusHeight = themeProviderFeature.getTheme().getPageHeaderPaddingTop();
        tabsContainer = tabBarLayout.findViewById(R.id.surfing__surfing_tab_bar_tabs);

        tabScrollView = new LinearScrollView(getContext()) {
            // 剪掉 viewport 左沿向右 12dp 以内的区域
            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                canvas.clipRect(0, 0, getViewportBounds().left + DisplayUtils.dip2px(getContext(), 12f), getContentHeight(), Region.Op.DIFFERENCE);
                super.draw(canvas);
                canvas.restore();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                setBaselineAlignedChildIndex(0);
                super.onLayout(changed, l, t, r, b);
            }
        };
        // The tab strip scrolls horizontally with no scroll bar drawables and no over-scroll; the
        // 6dp left padding offsets the first tab.
        tabScrollView.setOrientation(LinearLayout.HORIZONTAL);
        tabScrollView.setPadding(DisplayUtils.dip2px(getContext(), 6f), 0, 0, 0);
        tabScrollView.setHorizontalSeekDrawable(null);
        tabScrollView.setHorizontalThumbDrawable(null);
        tabScrollView.setHorizontalOverScrollMode(Scrollable.OverScrollMode.NEVER);
        // The strip's background is where the dot indicator is painted, behind the tab text.
        tabScrollView.setBackground(new Drawable() {
            @Override
            public void draw(@androidx.annotation.NonNull Canvas canvas) {
                drawIndicator(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });

        signDoubleView = tabBarLayout.findViewById(R.id.surfing__surfing_tab_bar_sign_double);

        tabsContainer.addView(tabScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightBox = tabBarLayout.findViewById(R.id.surfing__surfing_tab_bar_rightbox);

        // Swiping can be turned off by subclasses through isPageScrollEnabled.
        pageScrollView = new PageScrollView(context) {
            @Override
            public boolean isEnabled() {
                return isPageScrollEnabled();
            }
        };
        pageScrollView.setBackgroundColor(getResources().getColor(R.color.general__shared__page_background));
        pageScrollView.setOnScrollListener(new Scrollable.OnScrollListener() {
            @Override
            public void onScroll(Scrollable scrollable, boolean stateChanged) {
                // Acts only when stateChanged is true. It then refreshes the fractions and moves
                // the tab strip in step, except during smooth scrolls, where a tab click moves the
                // strip itself through syncTabScroll. Finally it invalidates the tab bar so its
                // background restyles the tabs.
                if (!stateChanged) return;

                refreshTabs();
                if (scrollable.getScrollState() != Scrollable.ScrollState.SMOOTH) {
                    syncTabScroll(scrollable.getViewportBounds().left, false);
                }
                tabBarLayout.invalidate();
            }

            @Override
            public void onScrollStateChanged(Scrollable scrollable, Scrollable.ScrollState from, Scrollable.ScrollState to) {
                // Subclasses learn the settled page only once scrolling stops.
                if (to == Scrollable.ScrollState.IDLE) {
                    onCurrentIndexChanged(pageScrollView.getShowingChildIndex());
                }
            }
        });
        pageScrollView.setOnFlipListener(new PageScrollView.OnFlipListener() {
            @Override
            public void onFlip(int fromChild, int toChild) {
                // Flips are the only source of selectedIndex changes apart from reset.
                changeCurrentIndex(toChild);
            }
        });

        statusView = new View(getContext());
        // Also recomputes page visibility whenever the status strip draws, without restyling tabs.
        statusView.setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawColor(Color.WHITE);
                updateVisibleRatios();
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });

        // Children stack top to bottom: status strip at theme height, tab bar, then pages filling
        // the rest.
        addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight));
        addView(tabBarLayout);
        addView(pageScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnClickSearchListener(OnClickListener listener) {
        searchView.setOnClickListener(listener);
    }

    public void setOnClickHistoryListener(OnClickListener listener) {
        tabBarLayout.findViewById(R.id.surfing__surfing_tab_bar_history).setOnClickListener(listener);
    }

    public void setOnClickBenefitListener(OnClickListener listener) {
        tabBarLayout.findViewById(R.id.surfing__surfing_tab_bar_benefits).setOnClickListener(listener);
    }

    public void setSignDoubleViewVisibile(boolean visible) {
        signDoubleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Appends a title tab and its page at matching indexes; drawing and selection look both up by
     * the same index, so they must stay paired. A page already in the scroller is reordered with
     * bringChildToFront instead of being added twice.
     */
    public void addTab(String title, final View view) {
        final TextView tab = createTabView(title);
        tabScrollView.addView(tab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (pageScrollView.indexOfChild(view) == -1) {
            pageScrollView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            pageScrollView.bringChildToFront(view);
        }

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time rather than captured, so it reflects the
                // tab's position when tapped.
                int index = indexOfTab(tab);
                if (selectedIndex != index) {
                    // Passes smoothly as false, but for a different page scrollToPage still
                    // scrolls smoothly; the tab strip then scrolls smoothly toward the page's left
                    // edge, mapped proportionally.
                    scrollToPage(index, null, false);
                    syncTabScroll(pageScrollView.getChildAt(index).getLeft(), true);
                } else {
                    // Tapping the already selected tab opens the surfing feature instead of
                    // scrolling.
                    ManagedContext.from(getContext()).
                            queryFeature(SurfingFeature.class).
                            open();
                }
            }
        });
    }

    public int getCurrentPageIndex() {
        return selectedIndex;
    }

    public void selectPage(int index, boolean immediate) {
        selectPageAndRun(index, null, immediate);
    }

    /**
     * Before layout the request is queued. After layout, a non-immediate request for the current
     * page or NO_INDEX only runs the runnable.
     */
    public void selectPageAndRun(int index, Runnable runnable, boolean immediate) {
        // The immediate flag is stored in PendingSelection's animated field.
        PendingSelection s = new PendingSelection(index, immediate, runnable);
        if (!isLaidOut) {
            pendingSelections.add(s);
        } else if (!immediate && (selectedIndex == index || index == NO_INDEX)) {
            MainHandler.runLater(runnable);
        } else {
            // NO_INDEX resolves to the current page; the result then moves forward to the next
            // visible page and is clamped to the child range, e.g. with pages 0 and 1 hidden,
            // index 0 becomes 2, and with no pages it becomes 0.
            int page = index == NO_INDEX ? selectedIndex : index;
            page = nextVisibleIndex(page);
            page = Math.max(0, Math.min(page, pageScrollView.getChildCount() - 1));
            pageScrollView.jumpToPage(page);
            MainHandler.runLater(runnable);
        }
    }

    /**
     * Same queueing rules as selectPageAndRun, but after layout it scrolls smoothly and hands the
     * runnable to the scroller instead of posting it. A request queued before layout is later
     * performed as a jump, since onPreDraw only jumps.
     */
    public void scrollToPage(int index, Runnable runnable, boolean smoothly) {
        PendingSelection s = new PendingSelection(index, smoothly, runnable);
        if (!isLaidOut) {
            pendingSelections.add(s);
        } else if (!smoothly && (index == NO_INDEX || selectedIndex == index)) {
            MainHandler.runLater(runnable);
        } else {
            int page = index == NO_INDEX ? selectedIndex : index;
            page = nextVisibleIndex(page);
            page = Math.max(0, Math.min(page, pageScrollView.getChildCount() - 1));
            pageScrollView.smoothScrollToPage(page, DisplayUtils.getScrollTime(1), runnable, null);
        }
    }

    /**
     * Hides each index's tab and page together, skipping invalid indexes. Clearing isLaidOut makes
     * selections queue until the next layout settles visibility, and the fractions are recomputed
     * at once.
     */
    public void hideTabs(List<Integer> indexes) {
        for (Integer index : indexes) {
            hideTab(index);
        }
        isLaidOut = false;
        requestRefresh();
    }

    /**
     * Mirror of hideTabs for making tabs and pages visible again.
     */
    public void showTabs(List<Integer> indexes) {
        for (Integer index : indexes) {
            showTab(index);
        }
        isLaidOut = false;
        requestRefresh();
    }

    public void setOnCurrentPageChangedListener(OnCurrentPageChangedListener listener) {
        currentPageListener = listener;
    }

    /**
     * Returns the live array, which is cleared and refilled on each recomputation, so callers must
     * copy any values they keep.
     */
    public SparseArray<Float> getVisibleViewIndexMap() {
        return visibleRatios;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pre-draw pass is where queued selections are flushed, so the listener is registered
        // only while attached.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Set after super so requests from then on act directly instead of queueing.
        isLaidOut = true;
    }

    /**
     * Collapses the queue: the last index other than NO_INDEX wins, any animated or immediate flag
     * forces a jump, and each non-null callback runs. E.g. (3, false, r1) then (NO_INDEX, true,
     * r2) gives target 3, a jump to page 3, then r1 and r2. Returns true so the frame always
     * draws.
     */
    @Override
    public boolean onPreDraw() {
        if (pendingSelections.isEmpty()) {
            return true;
        }

        int target = selectedIndex;
        boolean requested = false;
        LinkedList<Runnable> runnables = new LinkedList<>();
        for (PendingSelection s : pendingSelections) {
            if (s.getIndex() != NO_INDEX) {
                target = s.getIndex();
            }
            requested |= s.isAnimated();
            if (s.getCallback() != null) {
                runnables.add(s.getCallback());
            }
        }
        pendingSelections.clear();

        // Already on the target with no forced jump: only the callbacks run.
        if (selectedIndex == target && !requested) {
            for (Runnable runnable : runnables) {
                MainHandler.runInMainThread(runnable);
            }
            return true;
        }

        int page = target == NO_INDEX ? selectedIndex : target;
        page = nextVisibleIndex(page);
        page = Math.max(0, Math.min(page, pageScrollView.getChildCount() - 1));
        pageScrollView.jumpToPage(page);
        for (Runnable runnable : runnables) {
            MainHandler.runInMainThread(runnable);
        }
        return true;
    }

    protected void refreshTabs() {
        updateVisibleRatios();
    }

    public void setSearchText(String text) {
        searchView.setText(text);
    }

    /**
     * Maps a page scroll offset proportionally onto the tab strip's scroll range. E.g. pages 3240
     * wide in a 1080 viewport (range 2160) and tabs 1500 wide in 1000 (range 500): offset 1080
     * gives 1080 / 2160 * 500 = 250.
     */
    private void syncTabScroll(int scrollX, boolean smoothly) {
        scrollX = (int) ((float) scrollX / (pageScrollView.getContentWidth() - pageScrollView.getWidth()) * (tabScrollView.getContentWidth() - tabScrollView.getWidth()));
        if (smoothly) {
            tabScrollView.scrollSmoothly(scrollX, 0, DisplayUtils.getScrollTime(1), null, null);
        } else {
            tabScrollView.scrollTo(scrollX, 0);
        }
    }

    /**
     * The bound is the page count; the tab at the same index is hidden along with the page.
     */
    private void hideTab(int index) {
        if (index < 0 || index >= pageScrollView.getChildCount()) {
            return;
        }
        tabScrollView.getChildAt(index).setVisibility(View.GONE);
        pageScrollView.getChildAt(index).setVisibility(View.GONE);
    }

    private void showTab(int index) {
        if (index < 0 || index >= pageScrollView.getChildCount()) {
            return;
        }
        tabScrollView.getChildAt(index).setVisibility(View.VISIBLE);
        pageScrollView.getChildAt(index).setVisibility(View.VISIBLE);
    }

    private void requestRefresh() {
        refreshTabs();
    }

    /**
     * Stores for every page index the share of the page's width inside the scroller's viewport: 0
     * when hidden, zero-width or outside, the clipped share at either edge, else 1. E.g. 1080-wide
     * pages with viewport 540..1620: page 0 (0..1080) gets (1080 - 540) / 1080 = 0.5, and page 1
     * (1080..2160) gets (1620 - 1080) / 1080 = 0.5. Every index from 0 to count-1 gets a key.
     */
    private void updateVisibleRatios() {
        visibleRatios.clear();
        for (int i = 0; i < pageScrollView.getChildCount(); ++i) {
            Rect childRect = DisplayUtils.RECT_POOL.acquire();
            View page = pageScrollView.getChildAt(i);
            if (page.getVisibility() != View.VISIBLE) {
                visibleRatios.put(i, 0f);
                // The pooled rect is released on every path, including these early continues.
                DisplayUtils.RECT_POOL.release(childRect);
                continue;
            }
            childRect.set(page.getLeft(), page.getTop(), page.getRight(), page.getBottom());
            boolean isVisible = childRect.width() != 0 &&
                    childRect.right > pageScrollView.getViewportBounds().left &&
                    childRect.left < pageScrollView.getViewportBounds().right;
            if (!isVisible) {
                visibleRatios.put(i, 0f);
                DisplayUtils.RECT_POOL.release(childRect);
                continue;
            }
            if (childRect.left < pageScrollView.getViewportBounds().left) {
                float ratio = (float) (childRect.right - pageScrollView.getViewportBounds().left) / childRect.width();
                visibleRatios.put(i, ratio);
            } else if (childRect.right > pageScrollView.getViewportBounds().right) {
                float ratio = (float) (pageScrollView.getViewportBounds().right - childRect.left) / childRect.width();
                visibleRatios.put(i, ratio);
            } else {
                visibleRatios.put(i, 1f);
            }
            DisplayUtils.RECT_POOL.release(childRect);
        }
    }

    /**
     * Restyles every tab from its page's fraction by writing the text paint directly, which
     * changes the look without a relayout; the strip is then invalidated to repaint. Alpha runs
     * from 179 to 255 and size from 14sp to 19sp, so fraction 0.5 gives alpha 217 and 16.5sp.
     * Stroke width equals the fraction, thickening text as its page comes in.
     */
    private void drawTabColors(Canvas canvas) {
        // Skipped until a page has been selected, or when every page is hidden.
        if (getVisibleList().size() == 0 || selectedIndex < 0) {
            return;
        }

        for (int i = 0; i < pageScrollView.getChildCount(); ++i) {
            if (!(tabScrollView.getChildAt(i) instanceof TextView)) {
                continue;
            }
            TextView tab = (TextView) tabScrollView.getChildAt(i);
            float ratio = visibleRatios.get(i);
            tab.setTextColor(tabColor(ratio));

            float maxSize = DisplayUtils.sp2px(getContext(), SELECTED_TEXT_SIZE);
            float minSize = DisplayUtils.sp2px(getContext(), UNSELECTED_TEXT_SIZE);
            float size = lerp(minSize, maxSize, ratio);
            tab.getPaint().setAntiAlias(true);
            tab.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            tab.getPaint().setStrokeWidth(ratio);
            tab.getPaint().setTextSize(size);
        }
        tabScrollView.invalidate();
    }

    /**
     * Places a dot between the first partly shown visible tab and the next visible one, sliding
     * with the left page's fraction as centerX = left + (right - left) * (1 - ratio). At ratio 1
     * it sits under the left tab; at 0.25 it is three quarters of the way to the right tab. Needs
     * at least two visible pages and a selection.
     */
    private void drawIndicator(Canvas canvas) {
        List<Integer> visibles = getVisibleList();
        if (visibles.size() <= 1 || selectedIndex < 0) {
            return;
        }

        int offset = DisplayUtils.dip2px(getContext(), 13.33f);
        int leftIndex = 0;
        for (int index : visibles) {
            // valueAt by position works because updateVisibleRatios adds keys 0 to count-1 in
            // order, so position equals page index.
            if (visibleRatios.valueAt(index) > 0) {
                leftIndex = index;
                break;
            }
        }
        TextView leftTab = (TextView) tabScrollView.getChildAt(leftIndex);
        Rect leftRect = DisplayUtils.RECT_POOL.acquire();
        leftTab.getGlobalVisibleRect(leftRect);
        alignRect(leftRect, leftTab);
        // Tab center plus half the offset; the dot's bounds end at centerX and start offset
        // earlier, so the dot's center lands on the tab center.
        int left = leftRect.right - leftTab.getWidth() / 2 + offset / 2;

        // The last visible tab pairs with itself.
        int rightIndex = visibles.get(Math.min(visibles.indexOf(leftIndex) + 1, visibles.size() - 1));
        TextView rightTab = (TextView) tabScrollView.getChildAt(rightIndex);
        // Reuses the pooled rect since left is already computed, so only one release is needed.
        Rect rightRect = leftRect;
        rightTab.getGlobalVisibleRect(rightRect);
        alignRect(rightRect, rightTab);
        int right = rightRect.right - rightTab.getWidth() / 2 + offset / 2;

        float ratio = visibleRatios.get(leftIndex);
        int centerX = (int) (left + (right - left) * (1 - ratio));
        int color = Color.rgb(0xff, 0xd0, 0x26);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The dot sits flush with the bottom of the tab strip.
        int top = tabScrollView.getBottom() - indicatorSize;
        RectF bounds = DisplayUtils.RECTF_POOL.acquire();
        bounds.set(centerX - offset, top, centerX, top + indicatorSize);
        canvas.drawCircle(bounds.width() / 2f + bounds.left, indicatorSize / 2f + bounds.top, indicatorSize / 2f, paint);

        DisplayUtils.RECT_POOL.release(leftRect);
        DisplayUtils.RECTF_POOL.release(bounds);
    }

    /**
     * Restores a clipped visible rect to the tab's full width: a rect clipped at the left (left 0)
     * grows leftward, otherwise it grows rightward. E.g. width 100 shown as 0..60 becomes -40..60.
     * Empty or unclipped rects stay unchanged.
     */
    private void alignRect(Rect rect, TextView tab) {
        if (rect.isEmpty()) {
            return;
        }
        if (rect.width() == tab.getWidth()) {
            return;
        }
        if (rect.left == 0) {
            rect.left = rect.right - tab.getWidth();
        } else {
            rect.right = rect.left + tab.getWidth();
        }
    }

    private float lerp(float startValue, float stopValue, float fraction) {
        return startValue + (stopValue - startValue) * fraction;
    }

    private int tabColor(float percent) {
        return Color.argb((int) (255 * percent + (1 - percent) * 179), 0, 0, 0);
    }

    private int indexOfTab(TextView tab) {
        return tabScrollView.indexOfChild(tab);
    }

    protected void onCurrentIndexChanged(int currentIndex) {
    }

    /**
     * Ignores repeats. Announces the new tab to accessibility as a click only when a page was
     * already selected and the index is in range. Then it reports the old and new index to the
     * listener, so the first call reports -1 as the old page.
     */
    private void changeCurrentIndex(int index) {
        if (selectedIndex == index) {
            return;
        }
        if (selectedIndex != -1 && index >= 0 && index < tabScrollView.getChildCount()) {
            tabScrollView.getChildAt(index).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
        int oldIndex = selectedIndex;
        selectedIndex = index;
        if (currentPageListener != null) {
            currentPageListener.onPageChanged(oldIndex, selectedIndex);
        }
    }

    private TextView createTabView(String title) {
        TextView tab = new AppCompatTextView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Width is fixed only at the unselected size, when the parent leaves width open:
                // textSize × max(2, title length) + 24dp, so tab width does not follow the
                // animated text. E.g. 42px text and a four-character title at density 3 give 42 *
                // 4 + 72 = 240px.
                if (Float.compare(getPaint().getTextSize(), DisplayUtils.sp2px(getContext(), UNSELECTED_TEXT_SIZE)) == 0) {
                    int mode = MeasureSpec.getMode(widthMeasureSpec);
                    if (mode != MeasureSpec.EXACTLY) {
                        int length = (TextUtils.isEmpty(title) || title.length() <= 2) ? 2 : title.length();
                        int width = (int) (getTextSize() * length + DisplayUtils.dip2px(getContext(), 24f));
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                } else { // 字体大小不对时修正回来
                    // Any other paint size comes from drawTabColors' interpolation; posting
                    // setTextSize, in sp, restores it outside the measure pass.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setTextSize(UNSELECTED_TEXT_SIZE);
                        }
                    });
                }
            }
        };
        tab.setText(title);
        tab.setTextSize(UNSELECTED_TEXT_SIZE);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setIncludeFontPadding(false);
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.getPaint().setSubpixelText(true);
        return tab;
    }

    public View getTabView() {
        return tabBarLayout;
    }

    public View getSearchBarView() {
        return searchView;
    }

    public List<Integer> getVisibleList() {
        List<Integer> visibles = new ArrayList<>();
        for (int i = 0; i < pageScrollView.getChildCount(); ++i) {
            View child = pageScrollView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visibles.add(i);
            }
        }
        return visibles;
    }

    public View getStatusView() {
        return statusView;
    }

    /**
     * Clears the selection, the fractions and all pages and tabs; later selections queue until the
     * next layout.
     */
    public void reset() {
        isLaidOut = false;
        selectedIndex = -1;
        visibleRatios.clear();
        pageScrollView.reset();
        pageScrollView.removeAllViews();
        tabScrollView.removeAllViews();
    }

    protected boolean isPageScrollEnabled() {
        return true;
    }

    /**
     * Joins visible tab titles with commas, e.g. A,B, and reports them under kw; any failure is
     * swallowed.
     */
    public void reportSearchKeywords() {
        try {
            StringBuilder builder = new StringBuilder();
            String splitter = "";
            for (int i = 0; i < tabScrollView.getChildCount(); ++i) {
                View v = tabScrollView.getChildAt(i);
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                    builder.append(splitter);
                    builder.append(((TextView) v).getText());
                    splitter = ",";
                }
            }
            com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent.get()
                    .report(tabsContainer, "kw", builder.toString());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null when there is no child at position, the child is not a TextView, or the lookup
     * throws.
     */
    public String getTabText(int position) {
        try {
            View view = tabScrollView.getChildAt(position);
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Returns the first visible page index at or after page, or page unchanged when none follows.
     * E.g. with visible pages 0, 2 and 3: 1 gives 2, 5 gives 5, and -1 gives 0.
     */
    private int nextVisibleIndex(int page) {
        List<Integer> visibles = getVisibleList();
        if (!visibles.isEmpty()) {
            for (int visible : visibles) {
                if (visible >= page) {
                    page = visible;
                    break;
                }
            }
        }
        return page;
    }

    /**
     * One queued request; animated holds the immediate flag from selectPageAndRun or smoothly from
     * scrollToPage, and any true value forces a jump in onPreDraw.
     */
    private static class PendingSelection {
        private final int index;
        private final boolean animated;
        private final Runnable runnable;

        public PendingSelection(int index, boolean animated, Runnable runnable) {
            this.index = index;
            this.animated = animated;
            this.runnable = runnable;
        }

        public int getIndex() {
            return index;
        }

        public boolean isAnimated() {
            return animated;
        }

        public Runnable getCallback() {
            return runnable;
        }
    }

    /**
     * Called after selectedIndex changes, with -1 as oldPage on the first selection.
     */
    public interface OnCurrentPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }
}
