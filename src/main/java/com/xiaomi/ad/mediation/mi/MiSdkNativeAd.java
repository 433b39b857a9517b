/*
 * Wraps one native ad from the Xiaomi ad SDK as a native ad of the mediation layer. The
 * constructor turns the icon and image URLs into MMAdImage objects once, text getters read the SDK
 * object on each call, and the SDK's pattern and interaction enums become integer codes.
 * registerView binds the SDK ad to the container with this object as its interaction listener, and
 * the click, impression and error callbacks are passed on to the base class's notify methods.
 */
package com.xiaomi.ad.mediation.mi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.nativead.MMNativeAd;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdData;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdInteractListener;

import java.util.ArrayList;
import java.util.List;

public class MiSdkNativeAd extends MMNativeAd implements MiNativeAdInteractListener {

    @NonNull
    private MiNativeAdData mAd;
    @Nullable
    private MMAdImage mIcon;
    @Nullable
    private List<MMAdImage> mImageList;

    public MiSdkNativeAd(@NonNull MiNativeAdData ad, @NonNull Context context,
                         @NonNull AdInternalConfig config) {
        super(context, config);
        mAd = ad;
        // A null or empty icon URL leaves mIcon null, which getIcon then returns.
        String icon = mAd.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            mIcon = new MMAdImage(icon);
        }
        // The image list is never null: it stays empty when the SDK gives no URLs, and otherwise
        // holds one image per URL in SDK order.
        List<String> imageUrls = mAd.getImageList();
        mImageList = new ArrayList<>();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                mImageList.add(new MMAdImage(url));
            }
        }
    }

    @Override
    public void registerView(Context context, ViewGroup container, View nativeView,
                             List<View> clickViews,
                             List<View> creativeViews, FrameLayout.LayoutParams logoParams,
                             NativeAdInteractionListener nativeInteractListener,
                             NativeAdVideoListener videoListener) {
        super.registerView(context, container, nativeView, clickViews, creativeViews, logoParams,
                nativeInteractListener, videoListener);
        // Without clickable views the SDK ad is not bound at all, so it raises no click or
        // impression callbacks for this object.
        if (clickViews == null || clickViews.isEmpty()) {
            return;
        }
        mAd.setAdInteractListener(MiSdkNativeAd.this);
        mAd.registerView(container, clickViews);
    }

    @Override
    public View getVideoView(Context context) {
        return null;
    }

    @Override
    public String getDspName() {
        return "xiaomi";
    }

    @Override
    public String getTitle() {
        return mAd.getTitle();
    }

    @Override
    public String getDescription() {
        return mAd.getDescription();
    }

    @Override
    public MMAdImage getIcon() {
        return mIcon;
    }

    @Override
    public List<MMAdImage> getImageList() {
        return mImageList;
    }

    @Override
    public int getPatternType() {
        // Example: SMALL_IMAGE gives 2 and MULTIPLE_IMAGES gives 4; pattern types outside the four
        // listed cases give 0.
        switch (mAd.getPatternType()) {
            case SMALL_IMAGE:
                return 2;
            case LARGE_IMAGE:
                return 1;
            case VIDEO:
                return 5;
            case MULTIPLE_IMAGES:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public int getInteractionType() {
        switch (mAd.getInteractionType()) {
            case APP_DOWNLOAD:
                return 1;
            case WEB_PAGE:
                return 2;
            case DEEP_LINK:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public void destroy() {
        mAd.destroy();
    }

    @Override
    public String getCTAText() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    /**
     * Besides notifying listeners, each click and impression is recorded with trackInteraction
     * under CLICK or VIEW.
     */
    public void onAdClicked() {
        notifyAdClicked();
        trackInteraction("CLICK");
    }

    public void onAdError() {
        // All SDK errors reach the caller as -20, whatever their cause.
        notifyAdError(new MMAdError(-20));
    }

    public void onAdShown() {
        notifyAdShown();
        trackInteraction("VIEW");
    }

}
