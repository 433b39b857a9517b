/*
 * Hosts a placeholder image and, once showAdView is called, one splash ad view chosen from the
 * ad's type. The listener can be set before or after showAdView: it is stored and forwarded to any
 * existing ad view, and showAdView hands the stored one to the new view. Dismissal is passed on to
 * that ad view.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.sdk.splash.R;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;

import java.io.File;

/**
 * 控制开屏 view 显示的状态
 */
public class SplashContainerView extends FrameLayout {

    private static final String TAG = "SplashContainerView";

    ImageView mPlaceHolderImage;

    private SplashViewListener mViewListener;
    /**
     * Null until showAdView builds an ad view; setViewListener and onDismissed check for that.
     */
    private BaseSplashAdView mAdView;

    public SplashContainerView(@NonNull Context context) {
        this(context, null);
    }

    public SplashContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SplashContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_splash_container, this);
        mPlaceHolderImage = (ImageView) view.findViewById(R.id.view_place_holder_image);
    }

    /**
     * Stores the listener so an ad view created later still receives it.
     */
    public void setViewListener(SplashViewListener listener) {
        this.mViewListener = listener;
        if (mAdView != null) {
            mAdView.setViewListener(listener);
        }
    }

    /**
     * Does nothing when showAdView built no ad view (mAdView is only assigned there).
     */
    public void onDismissed() {
        if (mAdView != null) {
            mAdView.onDismissed();
        }
    }

    public void setPlaceHolderImage(String imagePath) {
        // Loads imagePath as a local file into the placeholder image shown behind the ad view.
        Glide.with(this).load(new File(imagePath)).into(mPlaceHolderImage);
    }

    public void showAdView(SplashConfig config, SplashAdInfo adInfo) {
        // Checks run in order, so an ad that is both feeds and video gets the image-with-text
        // view; anything neither feeds nor video gets the full-screen image view.
        if (adInfo.isFeedsSplash()) {
            MLog.d(TAG, "isFeedsSplash");
            mAdView = new ImageWithTextSplashAdView(this.getContext());
        } else if (adInfo.isVideo()) {
            MLog.d(TAG, "isVideo");
            mAdView = new VideoSplashAdView(this.getContext());
        } else {
            MLog.d(TAG, "isFullScreenImage");
            mAdView = new FullScreenImageSplashAdView(this.getContext());
        }
        // Listener and layout are set before setAdInfo, so notifications raised while the ad info
        // is applied and the image loads have a listener to reach.
        mAdView.setViewListener(mViewListener);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(mAdView, lp);
        mAdView.setAdInfo(config, adInfo);
    }

    /**
     * Passed to each ad view unchanged as its SplashAdViewListener.
     */
    public interface SplashViewListener extends BaseSplashAdView.SplashAdViewListener {
        /* 没有新的接口 */
    }
}
