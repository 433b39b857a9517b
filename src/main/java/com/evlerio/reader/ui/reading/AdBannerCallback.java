package com.evlerio.reader.ui.reading;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.AppDownloadTracker;

/**
 * The reading-bottom banner that the ad loaders fill: it lays out a native ad itself or shows a
 * rendered express view of its size.
 */
public interface AdBannerCallback {
    void showNativeAd(TTNativeAd ad, TTNativeAd.AdInteractionListener listener, AppDownloadTracker tracker);

    int getExpressViewWidth();

    int getExpressViewHeight();

    void showExpressView(View view);

    void dismiss();

    /**
     * Shows an ad of the app's own pool and returns its view.
     */
    View showTextAd(AdItem ad);

    /**
     * The user closed the ad.
     */
    void onCloseAd();
}
