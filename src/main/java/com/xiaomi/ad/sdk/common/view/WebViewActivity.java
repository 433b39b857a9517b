package com.xiaomi.ad.sdk.common.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.ad.sdk.AdSdkConfig;
import com.xiaomi.ad.sdk.common.AdSdkConfigModel;

/**
 * The in-app page of an ad's landing page (extra "url"). Links open inside it, and back goes back
 * through its pages before it closes. The SDK config may colour its background.
 */
public class WebViewActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        AdSdkConfig config = AdSdkConfigModel.getInstance().getAdSdkConfig();
        if (config != null && config.isCustomWebView()) {
            mWebView.setBackgroundColor(config.getWebViewBackground());
        }
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
