/*
 * Hosts a full-screen web page whose address comes from the launching intent's "url" extra, and
 * exposes a JavaScript bridge to it. onCreate reads the address, sets the layout, configures the
 * web view, injects the bridge, loads the page and then tints the status bar by app key.
 * Navigations stay in the view only for hosts accepted by isTrustedHost; other addresses are
 * handed to an external app. The activity also keeps the last share request from ShareUtil so the
 * permission callback can replay it, and it forwards activity results and teardown to the share
 * library.
 */
package com.miui.zeus.mario.sdk.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.xiaomi.ad.sdk.common.util.MLog;
import com.miui.zeus.mario.sdk.R;
import com.miui.zeus.mario.sdk.SdkConfig;
import com.miui.zeus.mario.sdk.UrlConfig;
import com.miui.zeus.mario.sdk.util.MarioSystemBar;
import com.miui.zeus.mario.sdk.util.ShareUtil;
import com.miui.zeus.utils.GlobalHolder;
import com.umeng.socialize.UMShareAPI;

public class MarioWebViewActivity extends Activity {
    private static final String TAG = "MarioWebViewActivity";

    private static final String URL_PARAM = "url";

    /**
     * Read from the intent extra and null when it is missing; it is both the first page loaded and
     * one of the hosts allowed to load in place.
     */
    private String mUrl;

    private MarioWebView mWebView;

    /**
     * Last request set by ShareUtil, kept across the permission prompt so
     * onRequestPermissionsResult can finish the share.
     */
    private UMShareInfo mUMShareInfo;

    /**
     * Bridge created in initWebView and released in onDestroy.
     */
    AndroidJS mAndroidJs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initWebView, which loads mUrl.
        parseParams();

        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_webview);

        initWebView();

        MarioSystemBar systemBar = MarioSystemBar.init(this);
        // The XK_VIDEO app key gets light status bar icons on its own colour; every other key gets
        // dark icons on the default colour.
        if ("XK_VIDEO".equals(SdkConfig.getAppKey())) {
            systemBar.setStatusBarDarkMode(false);
            systemBar.setStatusBarColor(getResources().getColor(R.color.xk_status_bar_background));
        } else {
            systemBar.setStatusBarDarkMode(true);
            systemBar.setStatusBarColor(getResources().getColor(R.color.status_bar_background));
        }
    }

    public void setUmShareInfo(UMShareInfo umShareInfo) {
        mUMShareInfo = umShareInfo;
    }

    /**
     * The client and the bridge are set up before loadUrl, so the first page already has both.
     */
    public void initWebView() {
        mWebView = findViewById(R.id.mario_webview);
        WebSettings webSettings = mWebView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows the global debug switch; this call exists
            // from API 19.
            mWebView.setWebContentsDebuggingEnabled(GlobalHolder.isDebugOn());
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Only the trusted hosts load here, where the bridge is; other addresses go to the
                // browser.
                if (isTrustedHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app opens it: the page stays.
                    }
                }
                //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
                //则返回true,不接管则返回false
                return true;
            }
        });

        mAndroidJs = new AndroidJS(this, mWebView);
        mAndroidJs.inject();
        mWebView.loadUrl(mUrl);
    }

    /**
     * Whether the address is on the host of the page that the app opened here or of one of
     * UrlConfig's pages.
     */
    private boolean isTrustedHost(String url) {
        // Only host names are compared, so any scheme, port or path on a listed host matches; a
        // url without a host, such as a relative or malformed one, is refused.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Null entries are skipped, so a missing intent url or config value simply matches
        // nothing.
        for (String page : new String[]{mUrl, UrlConfig.getTaskCenterUrl(), UrlConfig.getInviteFollowerrUrl(),
                UrlConfig.getInputCodeUrl()}) {
            if (page != null && host.equals(Uri.parse(page).getHost())) {
                return true;
            }
        }
        return false;
    }

    private void parseParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, mUrl stays null.
        mUrl = bundle != null ? bundle.getString(URL_PARAM) : null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 100, the one ShareUtil uses, is handled, and only the first result is read
        // because one permission is requested.
        if (requestCode == 100 && grantResults.length >= 1) {
            boolean isAllGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (isAllGranted) {
                MLog.d(TAG, "权限获取成功");
                if (mUMShareInfo != null) {
                    // SMS is tested first, so an SMS request goes to text sharing even when
                    // isLinkShare is set; for the app targets, isLinkShare picks the link card
                    // over the image share.
                    if (mUMShareInfo.type == ShareUtil.SHARE_TYPE_SMS) {
                        ShareUtil.shareToSMS(this, mUMShareInfo);
                    } else if (mUMShareInfo.isLinkShare) {
                        ShareUtil.shareToLink(this, mUMShareInfo);
                    } else if (mUMShareInfo.type == ShareUtil.SHARE_TYPE_CIRCLE) {
                        ShareUtil.shareToCircle(this, mUMShareInfo);
                    } else if (mUMShareInfo.type == ShareUtil.SHARE_TYPE_QQ) {
                        ShareUtil.shareToQQ(this, mUMShareInfo);
                    } else if (mUMShareInfo.type == ShareUtil.SHARE_TYPE_WEIXIN) {
                        ShareUtil.shareToWeiXin(this, mUMShareInfo);
                    }
                }
            } else {
                MLog.e(TAG, "权限获取失败");
                Toast.makeText(this, "如果不允许相关权限可能没法分享", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAndroidJs != null) {
            mAndroidJs.onDestroy();
        }

        // Called on every destroy, after the bridge is torn down, to let the share library release
        // what it holds for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        // Back walks through the web view's history first and closes the activity only at the
        // first page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding lets the share library receive the result from the app it launched for the
        // share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
