package com.miui.zeus.mario.sdk.web;

import android.webkit.JavascriptInterface;

import com.miui.zeus.mario.sdk.util.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge that the H5 pages call as window.AndroidJS. share(json) shares through ShareUtil:
 * {"type": 1 Moments, 2 WeChat, 3 QQ or 4 SMS, "url", "title", "description", "thumb" (a picture
 * address), "sms" (the SMS text)}; with a url it is a link share.
 */
public class AndroidJS {
    private static final String NAME = "AndroidJS";
    private MarioWebViewActivity activity;
    private final MarioWebView webView;

    public AndroidJS(MarioWebViewActivity activity, MarioWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void inject() {
        webView.addJavascriptInterface(this, NAME);
    }

    public void onDestroy() {
        webView.removeJavascriptInterface(NAME);
        activity = null;
    }

    /**
     * Called on the page's thread; the share runs on the main thread.
     */
    @JavascriptInterface
    public void share(String json) throws JSONException {
        JSONObject params = new JSONObject(json);
        final UMShareInfo info = new UMShareInfo();
        info.type = params.optInt("type");
        info.shareUrl = params.optString("url", null);
        info.isLinkShare = info.shareUrl != null;
        info.title = params.optString("title", null);
        info.description = params.optString("description", null);
        info.linkThumb = params.optString("thumb", null);
        info.smsDescription = params.optString("sms", null);
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (info.isLinkShare) {
                    ShareUtil.shareLink(activity, info);
                } else {
                    ShareUtil.share(activity, info);
                }
            }
        });
    }
}
