/*
 * Shows one bottom ad at a time inside one parent. showTextAd and showNativeAd pick a view in the
 * switcher and bind the ad to it, while showExpressView adds an already rendered view next to
 * them. Each show path first calls show, which removes any express view left from an earlier call
 * and makes the parent visible. dismiss and onCloseAd only hide the parent, so bound views stay in
 * place for the next ad.
 */
package com.evlerio.reader.ui.reading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evlerio.common.R;
import com.evlerio.reader.domain.ad.AdItem;
import com.evlerio.reader.domain.ad.AppDownloadTracker;

import java.util.Arrays;

/**
 * The banner under the reading page. It shows one bottom ad at a time in its parent: an ad of the
 * app's own pool (TextAdView), a Toutiao native ad (NativeAdView) or a rendered express ad, and
 * hides the parent while it has none.
 */
public class BottomAdBanner implements AdBannerCallback {
    /**
     * Height in dp reported for express ads; their width is worked out from the screen.
     */
    private static final int EXPRESS_HEIGHT_DP = 56;
    private final ViewGroup parent;
    private final BottomViewSwitcher switcher;
    private View expressView;

    public BottomAdBanner(ViewGroup parent) {
        this.parent = parent;
        TextAdView textAdView = new TextAdView(parent);
        View nativeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reading__reading_bottom_ad_view, parent, false);
        parent.addView(nativeView);
        switcher = new BottomViewSwitcher(Arrays.<BottomAdView>asList(textAdView, new NativeAdView(nativeView)), TextAdView.class);
        parent.setVisibility(View.GONE);
    }

    public void applyTheme(int textColor) {
        switcher.applyTheme(textColor);
    }

    private void show() {
        // Removing the old express view keeps at most one in the parent; without this, each
        // showExpressView would stack another view.
        if (expressView != null) {
            parent.removeView(expressView);
            expressView = null;
        }
        parent.setVisibility(View.VISIBLE);
    }

    @Override
    public View showTextAd(AdItem ad) {
        show();
        TextAdView view = switcher.selectView(TextAdView.class);
        view.bindAd(ad, this);
        return view.getView();
    }

    @Override
    public void showNativeAd(TTNativeAd ad, TTNativeAd.AdInteractionListener listener, AppDownloadTracker tracker) {
        show();
        switcher.selectView(NativeAdView.class).bindNativeAd(ad, listener, tracker);
    }

    @Override
    public int getExpressViewWidth() {
        // Screen width in dp, rounded: 1080 px at density 3 gives 360.
        return Math.round(parent.getResources().getDisplayMetrics().widthPixels
                / parent.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getExpressViewHeight() {
        return EXPRESS_HEIGHT_DP;
    }

    @Override
    public void showExpressView(View view) {
        show();
        // The switcher's current view is hidden so that only the express view shows in the parent.
        switcher.currentView().setAdVisible(false);
        expressView = view;
        parent.addView(view);
    }

    @Override
    public void dismiss() {
        parent.setVisibility(View.GONE);
    }

    @Override
    public void onCloseAd() {
        dismiss();
    }
}
