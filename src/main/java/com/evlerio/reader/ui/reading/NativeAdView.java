/*
 * Fills an ad layout already inside a host view with a TTNativeAd's image, title and description,
 * and registers that layout with the ad for clicks and downloads. Visibility and theme colors act
 * on the same container and text views that bindNativeAd fills.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.evlerio.common.R;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.domain.ad.AppDownloadTracker;

import java.util.LinkedList;
import java.util.List;

public class NativeAdView implements BottomAdView {

    private final Context context;
    private final ViewGroup adContainer;
    private final TextView titleView;
    private final TextView summaryView;
    private final ImageView logoView;
    private final TextView adLabelView;

    /**
     * Looks up the ad views inside the given view; nothing is inflated or added here.
     */
    public NativeAdView(View view) {
        context = view.getContext();
        adContainer = view.findViewById(R.id.reading__reading_bottom_ad_view);
        titleView = view.findViewById(R.id.reading__reading_bottom_ad_view__title);
        summaryView = view.findViewById(R.id.reading__reading_bottom_ad_view__summary);
        logoView = view.findViewById(R.id.reading__reading_bottom_ad_view__logo);
        adLabelView = view.findViewById(R.id.reading__reading_bottom_ad_view__ad_label);
    }

    @Override
    public void setAdVisible(boolean visible) {
        adContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyTheme(int textColor) {
        titleView.setTextColor(textColor);
        // The summary, label text and label background use the theme color at alpha 168, 153 and
        // 23 out of 255; for example, 0xFF333333 gives the summary color 0xA8333333.
        summaryView.setTextColor(ColorUtils.setAlphaComponent(textColor, 168));

        adLabelView.setTextColor(ColorUtils.setAlphaComponent(textColor, 153));
        adLabelView.setBackgroundColor(ColorUtils.setAlphaComponent(textColor, 23));
    }

    public void bindNativeAd(TTNativeAd nativeAd, TTNativeAd.AdInteractionListener listener, AppDownloadTracker downloadTracker) {
        ViewGroup.LayoutParams logoLayoutParams = logoView.getLayoutParams();
        // The logo is 69dp wide in image mode 2 and 80dp otherwise, and the width is written into
        // the existing layout params object.
        if (nativeAd.getImageMode() == 2) {
            logoLayoutParams.width = DisplayUtils.dip2px(context, 69);
        } else {
            logoLayoutParams.width = DisplayUtils.dip2px(context, 80);
        }

        List<TTImage> imageList = nativeAd.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            // Only the first image is used, and it is center-cropped before rounding so the 3dp
            // corners sit on the cropped bitmap.
            BitmapTransformation[] transformations = new BitmapTransformation[]{
                    new CenterCrop(),
                    new RoundedCorners(DisplayUtils.dip2px(context, 3))
            };
            Glide.with(context)
                    .load(imageList.get(0).getImageUrl())
                    .transform(transformations)
                    .into(logoView);
        } else {
            // Clears the logo so an image from an earlier bind does not remain.
            logoView.setImageResource(android.R.color.transparent);
        }

        titleView.setText(nativeAd.getTitle());
        summaryView.setText(nativeAd.getDescription());

        // The whole container is passed as both the click and the creative view list, and the
        // download tracker is set before registration.
        List<View> clickViewList = new LinkedList<>();
        clickViewList.add(adContainer);

        nativeAd.setDownloadListener(downloadTracker);
        nativeAd.registerViewForInteraction(adContainer, clickViewList, clickViewList, null, listener);
    }
}
