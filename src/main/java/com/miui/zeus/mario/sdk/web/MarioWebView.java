package com.miui.zeus.mario.sdk.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the SDK's H5 pages.
 */
public class MarioWebView extends WebView {

    public MarioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
