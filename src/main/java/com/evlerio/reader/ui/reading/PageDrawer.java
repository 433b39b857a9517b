package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.R;
import com.evlerio.reader.domain.document.epub.EpubChapter;

import java.util.Collections;

/**
 * Shows over a page what its chapter's state calls for; the page's text itself is drawn by the
 * page view. States: 0 no chapter, 3 a chapter from the store, to be checked by the kind of book,
 * 4 a chapter the store holds back from the book. Here a chapter still downloading shows loading.
 */
public class PageDrawer extends FrameLayout {
    protected final ReadingBrightnessFeature host;
    protected int state;
    protected EpubChapter chapter;
    protected Iterable<View> pageViews = Collections.emptyList();
    private TextView loadingView;

    public PageDrawer(Context context) {
        super(context);
        host = ManagedContext.from(context).queryFeature(ReadingBrightnessFeature.class);
    }

    void setChapter(EpubChapter chapter, Iterable<View> pageViews) {
        this.chapter = chapter;
        this.pageViews = pageViews;
        state = getChapterState();
        refreshContent();
    }

    protected int getChapterState() {
        if (chapter == null) {
            return 0;
        }
        return chapter.isOutsideContent() ? 4 : 3;
    }

    protected void refreshContent() {
        hideAllViews();
        if (chapter != null && !chapter.isSerialChapterAvailable()) {
            showLoadingView();
        }
    }

    protected void hideAllViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the page's store page again when it has one.
     */
    public void reloadStore() {
    }

    protected void showLoadingView() {
        hideAllViews();
        if (loadingView == null) {
            loadingView = new TextView(getContext());
            loadingView.setText(R.string.reading__page_drawer__loading);
            loadingView.setGravity(Gravity.CENTER);
            addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        loadingView.setTextColor(getSecondaryTextColor());
        loadingView.setVisibility(View.VISIBLE);
    }

    int getTextColor() {
        return host.getTextColor();
    }

    int getSecondaryTextColor() {
        return host.getStatusColor();
    }

    int getDividerColor() {
        return getResources().getColor(R.color.reading__page_drawer__divider);
    }
}
