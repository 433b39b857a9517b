/*
 * A store screen that hosts ChannelPage controllers under one SurfingTabBar header, which owns the
 * tabs, the current index, the search box and the status and tab views. addPage records each page
 * in pageControllers and attaches its content view as a tab. When the header reports a new current
 * page, the page at that index is activated and any other active page is deactivated. Then the
 * status view is redrawn, the search hint follows the new page's keyword and the tab title is
 * reported. Header buttons open search, reading history or the benefit page through the managed
 * context. selectPageWithCallback and selectFirstUnloaded share loadedPages to pick a page before
 * running a callback.
 */
package com.evlerio.reader.ui.store;

import android.text.TextUtils;
import android.view.View;

import com.evlerio.reader.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.freereader.history.ReadingHistoryController;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.domain.statistics.tracking.agent.StatisticsAgent;
import com.evlerio.reader.ui.SurfingTabBar;
import com.evlerio.reader.ui.bookshelf.BenefitManager;
import com.evlerio.reader.ui.general.SearchFeature;
import com.evlerio.reader.ui.surfing.SurfingFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StorePageController2 extends AppDialog {
    private final ArrayList<ChannelPage> pageControllers = new ArrayList<>();
    /**
     * Indices already chosen through selectPageWithCallback; clearPages leaves this set untouched.
     */
    private final Set<Integer> loadedPages = new HashSet<>();
    /**
     * 200 dp converted to pixels for the current display density, read only through getThreshold.
     */
    private final int threshold = DisplayUtils.dip2px(getContext(), 200.0F);
    /**
     * The tab bar's page-scroll switch follows isSearchVisible, so a subclass that overrides that
     * method changes both behaviours.
     */
    private final SurfingTabBar headerView = new SurfingTabBar(getContext()) {
        @Override
        protected boolean isPageScrollEnabled() {
            return StorePageController2.this.isSearchVisible();
        }
    };

    public StorePageController2(final AppContext context) {
        super(context);
        // 点击搜索输入框
        this.headerView.setOnClickSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgent.get().trackClick("surfing__immersive_surfing_view__search_bar");
                SearchFeature search = ManagedContext.from(StorePageController2.this.getContext()).queryFeature(SearchFeature.class);
                ChannelPage channelPage = StorePageController2.this.getCurrentPage();
                // The current page's keyword fills the second argument, or an empty string when no
                // page is registered yet.
                search.openSearch("", channelPage != null ? channelPage.getSearchKeyword() : "", "");
            }
        });
        // 点击历史 记录
        this.headerView.setOnClickHistoryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext context = ManagedContext.from(StorePageController2.this.getContext());
                ReadingHistoryController page = new ReadingHistoryController(context);
                context.queryFeature(ReaderFeature.class).pushPageSmoothly(page, null);
            }
        });
        // 点击福利入口
        this.headerView.setOnClickBenefitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BenefitManager.get().openBenefitPage(ManagedContext.from(StorePageController2.this.getContext()));
            }
        });
        this.headerView.setOnCurrentPageChangedListener(new SurfingTabBar.OnCurrentPageChangedListener() {
            @Override
            public void onPageChanged(int oldPageIndex, int newPageIndex) {
                // A negative index means no page to show, so no controller changes state and
                // nothing is reported.
                if (newPageIndex < 0) {
                    return;
                } else {
                    // Only controllers that are currently active get deactivated, so inactive
                    // pages are not deactivated a second time.
                    for (int i = 0; i < StorePageController2.this.pageControllers.size(); i++) {
                        AppDialog controller = StorePageController2.this.pageControllers.get(i);
                        if (i == newPageIndex) {
                            StorePageController2.this.activate(controller);
                        } else if (controller.isActive()) {
                            StorePageController2.this.deactivate(controller);
                        }
                    }
                    StorePageController2.this.onPageSelected(newPageIndex);
                }
            }
        });
        this.setContentView(this.headerView);
    }

    protected boolean isSearchVisible() {
        return true;
    }

    /**
     * Runs after the activation loop, so getCurrentPage already returns the new page when the hint
     * is rebuilt.
     */
    protected void onPageSelected(int newPageIndex) {
        this.getStatusView().invalidate();
        this.updateSearchHint();
        this.reportTabStatistics(newPageIndex);
    }

    protected void refresh() {
        this.getStatusView().invalidate();
        this.updateSearchHint();
    }

    private void reportTabStatistics(int newPageIndex) {
        HashMap<String, String> statInfo = new HashMap<>();
        String pageTitle = this.headerView.getTabText(newPageIndex);
        // A tab without a title produces no statistics event.
        if (TextUtils.isEmpty(pageTitle)) {
            return;
        }
        statInfo.put("channel", pageTitle);
        StatisticsAgent.get().trackEvent("store__store_tab_view__search", statInfo);
    }

    public void addPage(ChannelPage controller, String title) {
        this.pageControllers.add(controller);
        // Guards only the sub-controller list; pageControllers and the tab bar still gain a second
        // entry if the same page is added twice.
        if (!this.getSubControllers().contains(controller)) {
            this.addSubController(controller);
        }

        this.headerView.addTab(title, controller.getContentView());
    }

    public void selectPage(int index, boolean animation) {
        this.headerView.selectPage(index, animation);
    }

    public void selectPageThen(int index, Runnable action, boolean animation) {
        this.headerView.selectPageAndRun(index, action, animation);
    }

    public void selectPageWithCallback(int index, Runnable action) {
        // Clamps into the page range: with 3 pages, 7 becomes 2 and -1 becomes 0; with no pages,
        // size - 1 is -1 and pageId ends up 0.
        index = Math.min(index, this.pageControllers.size() - 1);
        int pageId = Math.max(0, index);
        // An index already loaded is not shown again; the first unloaded page is chosen instead.
        // Otherwise the target is activated, others are deactivated, it is marked loaded and
        // selected without animation before the action runs.
        if (this.loadedPages.contains(pageId)) {
            this.selectFirstUnloaded(action);
        } else {
            ChannelPage controller;
            for (index = 0; index < this.pageControllers.size(); ++index) {
                controller = this.pageControllers.get(index);
                if (index == pageId) {
                    this.activate(controller);
                } else if (controller.isActive()) {
                    this.deactivate(controller);
                }
            }
            this.loadedPages.add(pageId);
            this.selectPageThen(pageId, action, false);
        }
    }

    private void selectFirstUnloaded(Runnable action) {
        // Recursion stops after one level because the chosen index is never in loadedPages. When
        // every page is loaded, nothing is selected and the action runs on the current page.
        for (int i = 0; i < this.pageControllers.size(); ++i) {
            if (!this.loadedPages.contains(i)) {
                this.selectPageWithCallback(i, action);
                return;
            }
        }
        this.selectPageThen(SurfingTabBar.NO_INDEX, action, false);
    }

    public ChannelPage getCurrentPage() {
        int index = this.getCurrentPageIndex();
        // A negative header index falls back to the first page; an empty list returns null before
        // get is reached.
        if (index < 0) {
            index = 0;
        }
        if (this.pageControllers.size() == 0) {
            return null;
        }

        return this.pageControllers.get(index);
    }

    public int getCurrentPageIndex() {
        return this.headerView.getCurrentPageIndex();
    }

    @Override
    protected void onActive(boolean first) {
        super.onActive(first);
        SurfingFeature surfing = this.getContext().queryFeature(SurfingFeature.class);
        // Without the surfing feature, the hint, the header refresh and the sign-in entry update
        // are all skipped.
        if (surfing == null) {
            return;
        }
        if (first) {
            // Applied only on the first activation; updateTabState runs on every activation.
            surfing.applyTabState(true, "m");
        }

        surfing.updateTabState();
        this.updateSearchHint();
        this.refreshHeaderView();
        //更新签到入口的可见性
        this.headerView.setSignDoubleViewVisibile(BenefitManager.get().isSignDoubleViewVisible());
    }

    public void clearPages() {
        // Empties the list and the tab bar, but sub-controllers added by addPage and the
        // loadedPages set stay as they were.
        this.pageControllers.clear();
        this.headerView.reset();
    }

    public void refreshPages() {
        Iterator<ChannelPage> iterator = this.pageControllers.iterator();

        while (iterator.hasNext()) {
            ChannelPage controller = iterator.next();
            controller.refreshContent();
        }

    }

    public View getStatusView() {
        return this.headerView.getStatusView();
    }

    public View getTabView() {
        return this.headerView.getTabView();
    }

    public void offsetTabView(int offset) {
        // offsetTopAndBottom moves by a delta, so the difference moves the view to the target: top
        // 40 and offset 10 shift it by -30. When it is already there, it is only redrawn.
        int top = this.getTabView().getTop();
        if (top != offset) {
            this.getTabView().offsetTopAndBottom(offset - top);
        } else {
            this.getTabView().invalidate();
        }

    }

    //更新搜索框
    public void updateSearchHint() {
        int searchStringId = R.string.store__shared__book_search;
        ChannelPage currentPage = this.getCurrentPage();
        String query = currentPage != null ? currentPage.getSearchKeyword() : "";
        // A non-empty keyword is formatted into store__shared__book_search; an empty one, or
        // having no page at all, gives the plain bookshelf__shared__search text.
        String searchHint = TextUtils.isEmpty(query) ? this.getString(R.string.bookshelf__shared__search) : String.format(this.getResources().getString(searchStringId), query);
        this.headerView.setSearchText(searchHint);
    }

    public int getTabViewTop() {
        return this.getTabView().getTop();
    }

    public int getThreshold() {
        return this.threshold;
    }

    public void setChannelIds(List<Integer> channelIds) {
        // Passes the ids to hideTabs, while addChannelIds passes them to showTabs; both then
        // select NO_INDEX with animation.
        this.headerView.hideTabs(channelIds);
        this.selectPage(SurfingTabBar.NO_INDEX, true);
    }

    public void addChannelIds(List<Integer> channelIds) {
        this.headerView.showTabs(channelIds);
        this.selectPage(SurfingTabBar.NO_INDEX, true);
    }

    public void refreshHeaderView() {
        // Called from onActive on every activation, so search keywords are reported each time the
        // screen becomes active, after a non-animated selectPageAndRun with NO_INDEX.
        this.selectPageThen(SurfingTabBar.NO_INDEX, new Runnable() {
            @Override
            public void run() {
                StorePageController2.this.headerView.reportSearchKeywords();
            }
        }, false);
    }
}
