/*
 * Shows a splash ad as a single image loaded with Glide and ends the ad after a timed delay.
 * setAdInfo picks a cached file or the remote URL, and the shared load listener reports success or
 * failure. On success the listener schedules mFinishRunnable, which onDismissed cancels.
 * mSplashImage is not bound in this class, so a subclass must assign it before setAdInfo runs, as
 * ImageWithTextSplashAdView does in its constructor.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;

import java.io.File;

public class ImageSplashAdView extends BaseSplashAdView {
    protected ImageView mSplashImage;
    private static final int MIN_DISPLAY_DURATION = 3000; //3秒

    private RequestListener<Drawable> mLoadListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            notifyCreateViewFailed();
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            notifyCreateViewSuccess();
            // The ad's duration is raised to at least 3000 ms: a duration of 1500 gives 3000,
            // while 5000 stays 5000.
            int duration = Math.max(mSplashAdInfo.getDuration(), MIN_DISPLAY_DURATION);
            postDelayed(mFinishRunnable, duration);
            // Returning false lets Glide still set the drawable on mSplashImage.
            return false;
        }
    };

    private Runnable mFinishRunnable = this::notifyAdFinished;

    public ImageSplashAdView(@NonNull Context context) {
        this(context, null);
    }

    public ImageSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdInfo(SplashConfig config, SplashAdInfo adInfo) {
        super.setAdInfo(config, adInfo);
        // The cache flag, not a file-existence check, decides the source; when it is set, the
        // image is read from the local path instead of the URL.
        if (adInfo.isHitCacheOfSplashAd()) {
            Glide.with(this).load(new File(adInfo.getSplashImagePath())).listener(mLoadListener).into(mSplashImage);
        } else {
            Glide.with(this).load(adInfo.getSplashImageUrl()).listener(mLoadListener).into(mSplashImage);
        }
        mSplashImage.setOnClickListener(view -> {
            // Clicks reach notifyAdClicked only when the ad marks its image clickable.
            if (mSplashAdInfo != null && mSplashAdInfo.isImageClickable()) {
                notifyAdClicked(mViewEventInfo);
            }
        });
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // Cancels the pending finish so notifyAdFinished does not fire after the ad has been
        // dismissed.
        removeCallbacks(mFinishRunnable);
    }
}
