/*
 * Wraps one native ad returned by the Xiaomi ad SDK as a feed ad of the mediation layer. The
 * constructor converts the icon and image URLs into MMAdImage objects once, text getters read the
 * SDK object on each call, and the SDK's pattern and interaction enums are mapped to integer
 * codes. The class is also its own SDK listener: setDownLoadListener and registerView attach it to
 * the SDK ad, and each SDK callback is forwarded to the base class's notify methods, with clicks
 * and impressions also tracked.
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
import com.xiaomi.ad.mediation.feedad.MMFeedAd;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.sdk.AdAppDownloadListener;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdData;
import com.xiaomi.ad.sdk.nativead.api.MiNativeAdInteractListener;

import java.util.ArrayList;
import java.util.List;

public class MiSdkFeedAd extends MMFeedAd implements AdAppDownloadListener, MiNativeAdInteractListener {

    @NonNull
    private MiNativeAdData mAd;
    @Nullable
    private MMAdImage mIcon;
    @Nullable
    private List<MMAdImage> mImageList;

    public MiSdkFeedAd(@NonNull MiNativeAdData ad, @NonNull Context context,
                       @NonNull AdInternalConfig config) {
        super(context, config);
        mAd = ad;
        // An empty or null icon URL leaves mIcon null, so getIcon returns null rather than an
        // image with no URL.
        String icon = mAd.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            mIcon = new MMAdImage(icon);
        }

        // mImageList is always created, so it is empty rather than null when the SDK returns no
        // URLs; otherwise each URL becomes one image, in SDK order.
        List<String> imageUrls = mAd.getImageList();
        mImageList = new ArrayList<>();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                mImageList.add(new MMAdImage(url));
            }
        }
    }

    @Override
    public void setDownLoadListener(FeedAdAppDownLoadListener downLoadListener) {
        super.setDownLoadListener(downLoadListener);
        // The SDK ad reports download progress to this object, which relays it through the notify
        // methods; without this call no download callback reaches the caller.
        mAd.setAdAppDownloadListener(MiSdkFeedAd.this);
    }

    @Override
    public void registerView(Context context, ViewGroup container, View feedView,
                             List<View> clickViews,
                             List<View> creativeViews, FrameLayout.LayoutParams logoParams,
                             FeedAdInteractionListener feedInteractListener,
                             FeedAdVideoListener videoListener) {
        super.registerView(context, container, feedView, clickViews, creativeViews, logoParams,
                feedInteractListener, videoListener);
        // With no clickable views the base registration still happens, but the SDK ad is never
        // bound to the container, so no click or impression callbacks arrive from it.
        if (clickViews == null || clickViews.isEmpty()) {
            return;
        }
        mAd.setAdInteractListener(MiSdkFeedAd.this);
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
    public String getPackageName() {
        return mAd.getPackageName();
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
    public String getBrand() {
        return mAd.getBrand();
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
        // Example: a LARGE_IMAGE ad yields 1 and a VIDEO ad yields 5; any value outside the four
        // listed cases yields 0.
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
        // Any interaction type other than the three listed is reported as 0.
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
    public void resume() {

    }


    public void onAdClicked() {
        notifyAdClicked();
        trackInteraction("CLICK");
    }

    public void onAdShown() {
        notifyAdShown();
        trackInteraction("VIEW");
    }

    public void onAdError() {
        // Every SDK-side error is reported with the same code -20, whatever its cause.
        notifyAdError(new MMAdError(-20));
    }

    @Override
    public void onAppDownloadStarted() {
        // A download start is reported as progress 0 rather than as a separate event.
        notifyDownloadProgress(0);
    }

    @Override
    public void onAppDownloadPaused() {
        notifyDownloadPause();
    }

    @Override
    public void onAppDownloadFailed() {
        notifyDownloadFailed();
    }

    @Override
    public void onAppDownloadFinished() {
        notifyDownloadFinished();
    }

    @Override
    public void onAppDownloadProgressChanged(int percent) {
        notifyDownloadProgress(percent);
    }

    @Override
    public void onAppInstallFinished() {
        notifyInstalled();
    }

    @Override
    public String getCTAText() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public long getVideoDuration() {
        return 0;
    }
}
