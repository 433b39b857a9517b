/*
 * Tests MarioWebViewActivity under Robolectric with a WebView shadow that records whether the
 * AndroidJS bridge was attached at each loadUrl. open starts the activity from an intent and
 * returns the bridge the page calls. Shares go through the bridge or ShareUtil and are read back
 * as strings from UMShareAPI's share list, with storage granted through request code 100. The
 * cases cover a link share gated on WeChat being installed and storage granted, back through page
 * history, links to other sites or the same site, an SMS share, an intent without url and a
 * moments share of a bitmap.
 */
package com.miui.zeus.mario.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlerio.reader.Screen;
import com.miui.zeus.mario.sdk.R;
import com.miui.zeus.mario.sdk.util.ShareUtil;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MarioWebViewActivityTest.BridgeCheckingWebView.class)
public class MarioWebViewActivityTest {
    /**
     * Only the URL's host and path matter, because the shadow web view records URLs without
     * fetching them.
     */
    private static final String PAGE = "http://127.0.0.1:1/mario/task.html";
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A real web view shows a bridge to the pages loaded after it was added only.
     */
    @Implements(WebView.class)
    public static class BridgeCheckingWebView extends ShadowWebView {
        /**
         * Rewritten on every loadUrl, so it describes the latest load only.
         */
        boolean bridgeAtLoad;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Read before super.loadUrl, so it reflects the bridge as it stood when the load
            // began.
            bridgeAtLoad = getJavascriptInterface("AndroidJS") != null;
            super.loadUrl(url);
        }
    }

    private MarioWebViewActivity activity;

    private AndroidJS open(Intent intent) {
        activity = Robolectric.buildActivity(MarioWebViewActivity.class, intent).setup().get();
        // The bridge is fetched by the same name, AndroidJS, that the shadow checks.
        return (AndroidJS) shadowOf((WebView) activity.findViewById(R.id.mario_webview)).getJavascriptInterface("AndroidJS");
    }

    private String lastShare() {
        List<String> shares = UMShareAPI.get(activity).getShares();
        // Gives null for an empty list, so a test can compare the last share before and after a
        // call.
        return shares.isEmpty() ? null : shares.get(shares.size() - 1);
    }

    private void grantStorage() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The test fails here unless the last permission request used code 100.
        assertEquals(100, request.requestCode);
        // The grant goes on the shadow application first so later permission checks pass, and the
        // result callback then resumes the waiting share.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void pageSharesALinkOnceWeChatIsInstalledAndStorageGrantedAndBackWalksItsHistory() throws Exception {
        AndroidJS bridge = open(new Intent().putExtra("url", PAGE));
        WebView web = activity.findViewById(R.id.mario_webview);
        assertEquals(PAGE, web.getUrl());
        assertTrue(((BridgeCheckingWebView) shadowOf(web)).bridgeAtLoad);

        String link = "{\"type\": 2, \"url\": \"" + PAGE + "\", \"title\": \"邀请\", \"thumb\": \"t.png\"}";
        String before = lastShare();
        bridge.share(link);
        Screen.idle();
        // Without the WeChat package the share stops at a toast and records nothing.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastShare());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With the package installed the share passes the install check but still waits, recorded
        // only after the storage grant.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        bridge.share(link);
        Screen.idle();
        assertEquals(before, lastShare());
        grantStorage();
        // The recorded link holds the page URL, the title and the thumb image.
        assertEquals("WEIXIN link(" + PAGE + " 邀请 thumb=image(t.png) null)", lastShare());

        // The page went on to another one (Robolectric's web view keeps no history of its own).
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(PAGE + "#rules");
        // The first back steps to the earlier history entry and keeps the activity; the second,
        // with no history left, finishes it.
        activity.onBackPressed();
        assertEquals(PAGE, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAnotherSiteOpensInTheBrowserAndALinkOnThePageSiteLoadsWithTheBridge() {
        open(new Intent().putExtra("url", PAGE));
        WebView web = activity.findViewById(R.id.mario_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        String other = "https://www.example.com/news.html";
        // A true return means the web view does not load the link itself, so its URL stays on the
        // page and an ACTION_VIEW intent carries the link.
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        assertEquals(PAGE, web.getUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());

        // A link on the page's own site is loaded in the activity's web view, with the bridge
        // already attached at load.
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "?tab=rules"));
        assertEquals(PAGE + "?tab=rules", web.getUrl());
        assertTrue(((BridgeCheckingWebView) shadowOf(web)).bridgeAtLoad);
    }

    @Test
    public void smsShareWaitingForStorageIsMadeOnceGranted() throws Exception {
        // The SMS share also waits for the storage grant before it is recorded.
        open(new Intent().putExtra("url", PAGE)).share("{\"type\": 4, \"sms\": \"来读书\"}");
        Screen.idle();
        grantStorage();
        assertEquals("SMS text=来读书", lastShare());
    }

    @Test
    public void pageWithoutAddressOpensEmpty() {
        open(new Intent());
        // With no url extra the activity still opens and stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void momentsShareOfAPictureWithoutThumbSendsNoEmptyThumb() {
        open(new Intent().putExtra("url", PAGE));
        UMShareInfo info = new UMShareInfo();
        info.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With a bitmap and no thumb, the moments share records only the image and its size.
        ShareUtil.shareToCircle(activity, info);
        assertEquals("WEIXIN_CIRCLE image(4x4)", lastShare());
    }
}
