/*
 * Passes VideoAdView's callbacks on to the base listener: a start is forwarded, while an end or an
 * error is forwarded and then finishes the ad, so the splash closes either way. Creation results
 * pass through the base notify methods, and dismissal tells the video view to stop what it runs.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.xiaomi.ad.sdk.splash.R;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;

/**
 * The video splash: it plays the ad's video (VideoAdView) and finishes when the video ends or
 * fails.
 */
public class VideoSplashAdView extends BaseSplashAdView implements VideoAdView.OnVideoAdListener {
    private final VideoAdView mVideoAdView;

    public VideoSplashAdView(@NonNull Context context) {
        super(context, null, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.view_video_splash_ad, this);
        mVideoAdView = (VideoAdView) view.findViewById(R.id.view_video_ad);
        bindParts(view);
    }

    @Override
    public void setAdInfo(SplashConfig config, SplashAdInfo adInfo) {
        super.setAdInfo(config, adInfo);
        // A tap on the video counts as an ad click only if the ad's image is clickable, and
        // carries the same touch record as other clicks.
        mVideoAdView.setOnClickListener(v -> {
            if (mSplashAdInfo.isImageClickable()) {
                notifyAdClicked(mViewEventInfo);
            }
        });
        // The listener is attached before the ad is handed over, so a callback raised from that
        // step reaches this view.
        mVideoAdView.setOnVideoAdListener(this);
        mVideoAdView.setAdInfo(adInfo);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        mVideoAdView.dismissing();
    }

    @Override
    public void onVideoStart() {
        if (mViewListener != null) {
            mViewListener.onVideoStart();
        }
    }

    @Override
    public void onVideoEnd() {
        if (mViewListener != null) {
            mViewListener.onVideoEnd();
        }
        // After the video-specific report, the ad is finished; an error reaches the same end
        // below.
        notifyAdFinished();
    }

    @Override
    public void onVideoError() {
        if (mViewListener != null) {
            mViewListener.onVideoError();
        }
        notifyAdFinished();
    }

    /**
     * Progress is ignored; nothing here tracks playback time.
     */
    @Override
    public void onVideoProgressUpdate(int current, int duration) {
    }

    @Override
    public void onCreateViewFailed() {
        notifyCreateViewFailed();
    }

    @Override
    public void onCreateViewSuccess() {
        notifyCreateViewSuccess();
    }
}
