/*
 * Extends the image splash view with an app icon, title, description and action button taken from
 * a layout it inflates in the constructor. The constructor binds both its own views and the
 * inherited ones, including mSplashImage, which the parent's setAdInfo needs. setAdInfo then lets
 * the parent load the main image before filling the icon, text and button label. Icon and button
 * taps report a click only when the ad marks that element clickable.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.xiaomi.ad.sdk.common.io.FileUtils;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;
import com.xiaomi.ad.sdk.splash.R;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;

import java.io.File;

public class ImageWithTextSplashAdView extends ImageSplashAdView {

    ImageView mAdIconImage;
    TextView mAdTitleText;
    TextView mAdDescriptionText;
    TextView mAdButton;

    /**
     * Field initializers run after super() returns and before initView, so this listener exists
     * when initView attaches it.
     */
    private View.OnClickListener mSplashBtnClickListener = v -> {
        if (mSplashAdInfo != null && mSplashAdInfo.isButtonClickable()) {
            notifyAdClicked(mViewEventInfo);
        }
    };

    private View.OnClickListener mAdIconClickListener = v -> {
        if (mSplashAdInfo != null && mSplashAdInfo.isIconClickable()) {
            notifyAdClicked(mViewEventInfo);
        }
    };

    public ImageWithTextSplashAdView(@NonNull Context context) {
        this(context, null);
    }

    public ImageWithTextSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so initView runs exactly once for them.
     */
    public ImageWithTextSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageWithTextSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_banner_image_splash_ad, this);
        mAdIconImage = (ImageView) view.findViewById(R.id.view_ad_icon);
        mAdTitleText = (TextView) view.findViewById(R.id.view_ad_title);
        mAdDescriptionText = (TextView) view.findViewById(R.id.view_ad_description);
        mAdButton = (TextView) view.findViewById(R.id.view_splash_button);
        // Fields declared in parent classes are bound here too, because this layout holds the main
        // image, ad flags, slogan, container and share button.
        mSplashImage = (ImageView) view.findViewById(R.id.view_splash_image);
        mTopAdFlagView = (TextView) view.findViewById(R.id.view_ad_flag);
        mBottomAdFlagView = (TextView) view.findViewById(R.id.view_ad_flag_bottom);
        mSloganView = (SplashSloganView) view.findViewById(R.id.view_slogan);
        mAdContainer = view.findViewById(R.id.view_container);
        mShareButton = view.findViewById(R.id.view_share_button);

        mAdButton.setOnClickListener(mSplashBtnClickListener);
        mAdIconImage.setOnClickListener(mAdIconClickListener);
    }

    @Override
    public void setAdInfo(SplashConfig config, SplashAdInfo adInfo) {
        super.setAdInfo(config, adInfo);
        String localIconPath = adInfo.getIconPath();
        // Unlike the main image, the icon source is chosen by whether the local file exists,
        // falling back to the icon URL.
        if (FileUtils.exists(localIconPath)) {
            Glide.with(this).load(new File(localIconPath)).into(mAdIconImage);
        } else {
            Glide.with(this).load(adInfo.getIconUrl()).into(mAdIconImage);
        }
        mAdTitleText.setText(adInfo.getAppName());
        mAdDescriptionText.setText(adInfo.getSummary());
        // The button reads as open when the ad's package is installed on the device and as
        // download otherwise.
        if (AndroidUtils.isPackageInstalled(this.getContext(), adInfo.getPackageName())) {
            mAdButton.setText(R.string.ad_sdk__feeds_open);
        } else {
            mAdButton.setText(R.string.ad_sdk__feeds_download);
        }
    }
}
