package com.evlerio.reader.ui.store;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.reader.appconfig.StoreTab;

/**
 * One store channel: the tab's web page, loaded when the channel is first shown.
 */
public class ChannelPage extends AppDialog {
    private final StoreTab tab;
    private final WebView webView;

    public ChannelPage(AppContext context, StoreTab tab) {
        super(context);
        this.tab = tab;
        webView = new WebView(getContext());
        FrameLayout content = new FrameLayout(getContext());
        content.addView(webView);
        setContentView(content);
    }

    @Override
    protected void onActive(boolean first) {
        super.onActive(first);
        if (first) {
            refreshContent();
        }
    }

    public void refreshContent() {
        webView.loadUrl(tab.resolveUrl());
    }

    /**
     * The channel's word for the search box; the store's channels give none.
     */
    public String getSearchKeyword() {
        return "";
    }
}
