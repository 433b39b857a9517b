package com.evlerio.reader.ui.general.web;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;

/**
 * A store web page, under a bar with the page's title unless that is turned off. A page whose URL
 * asks for "transparent=1" is laid over what is behind it.
 */
public class StorePageController extends AppDialog {
    private final TextView titleView;
    private final WebView webView;
    private boolean transparent;

    public StorePageController(AppContext context) {
        super(context);
        titleView = new TextView(getContext());
        webView = new WebView(getContext());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
    }

    public void setHasTitle(boolean hasTitle) {
        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
    }

    public void loadUrl(String url) {
        transparent = Uri.parse(url).getBooleanQueryParameter("transparent", false);
        if (transparent) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        webView.loadUrl(url);
    }

    /**
     * Whether the page loaded last is laid over what is behind it.
     */
    public boolean transparent() {
        return transparent;
    }
}
