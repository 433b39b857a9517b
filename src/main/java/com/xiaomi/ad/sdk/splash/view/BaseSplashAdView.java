/*
 * A subclass inflates its layout and calls bindParts, then the owner sets the listener and calls
 * setAdInfo, which reads the bound fields and so must follow bindParts. Each touch passes through
 * dispatchTouchEvent, which stores raw down and up coordinates in the shared mViewEventInfo that
 * every click report carries. onInterceptTouchEvent claims gestures that start in the ad's custom
 * area, so child views never see them and onTouchEvent reports the tap. Every report to
 * mViewListener is null-checked, so events before setViewListener are dropped.
 */
package com.xiaomi.ad.sdk.splash.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.xiaomi.ad.sdk.common.tracker.ViewEventInfo;
import com.xiaomi.ad.sdk.splash.R;
import com.xiaomi.ad.sdk.splash.api.SplashConfig;
import com.xiaomi.ad.sdk.splash.model.SplashAdInfo;

/**
 * Base of the splash ad views. A subclass lays out the ad and binds the parts it has (ad flags,
 * slogan, background area, share button); this class sets them up for the ad, adds the skip button
 * where the slogan does not show one, records where the ad is tapped, takes taps in the ad's custom
 * area, and reports to its listener.
 */
public abstract class BaseSplashAdView extends FrameLayout {
    protected SplashAdInfo mSplashAdInfo;
    /**
     * One instance reused for every gesture: dispatchTouchEvent overwrites its coordinates and
     * click reports pass this same object.
     */
    protected ViewEventInfo mViewEventInfo = new ViewEventInfo();
    protected TextView mTopAdFlagView;
    protected TextView mBottomAdFlagView;
    protected SplashSloganView mSloganView;
    /**
     * Background area whose tap counts as an ad click only when the ad allows background clicks.
     */
    protected View mAdContainer;
    protected View mShareButton;
    protected SplashAdViewListener mViewListener;

    public BaseSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Binds the background area and the parts of view_splash_ad_marks that a layout includes.
     */
    protected void bindParts(View view) {
        // An id missing from the layout leaves its field null, and setAdInfo then skips that part.
        mAdContainer = view.findViewById(R.id.view_container);
        mTopAdFlagView = (TextView) view.findViewById(R.id.view_ad_flag);
        mBottomAdFlagView = (TextView) view.findViewById(R.id.view_ad_flag_bottom);
        mSloganView = (SplashSloganView) view.findViewById(R.id.view_slogan);
        mShareButton = view.findViewById(R.id.view_share_button);
    }

    public void setViewListener(SplashAdViewListener listener) {
        mViewListener = listener;
    }

    public void setAdInfo(SplashConfig config, SplashAdInfo adInfo) {
        mSplashAdInfo = adInfo;
        // The slogan shows only when the config asks for it and the layout has one.
        boolean showSlogan = config.isShowSlogan() && mSloganView != null;
        if (mSloganView != null) {
            mSloganView.setVisibility(showSlogan ? VISIBLE : GONE);
        }
        if (showSlogan) {
            mSloganView.setSplashConfig(config);
            mSloganView.setViewListener(new SplashSloganView.SplashSloganViewListener() {
                @Override
                public void onSloganViewClicked() {
                    // The ad info is read at tap time, so it follows whatever setAdInfo stored
                    // last.
                    if (mSplashAdInfo.isSloganClickable()) {
                        notifyAdClicked(mViewEventInfo);
                    }
                }

                @Override
                public void onSkipClicked() {
                    notifySkipClicked();
                }
            });
        }
        // The flag stands beside the slogan when it shows, at the top otherwise.
        if (mTopAdFlagView != null) {
            // With no ad mark, both flags stay hidden whether or not the slogan shows.
            mTopAdFlagView.setVisibility(adInfo.isShowAdMark() && !showSlogan ? VISIBLE : GONE);
        }
        if (mBottomAdFlagView != null) {
            mBottomAdFlagView.setVisibility(adInfo.isShowAdMark() && showSlogan ? VISIBLE : GONE);
        }
        if (mAdContainer != null) {
            // The click fires after the up event, so mViewEventInfo holds that same tap's
            // coordinates.
            mAdContainer.setOnClickListener(v -> {
                if (mSplashAdInfo.isBackgroundClickable()) {
                    notifyAdClicked(mViewEventInfo);
                }
            });
        }
        if (mShareButton != null) {
            // Shown only for shared ads; the tap reaches the listener with no position.
            mShareButton.setVisibility(adInfo.isSharedAd() ? VISIBLE : GONE);
            mShareButton.setOnClickListener(v -> {
                if (mViewListener != null) {
                    mViewListener.onShareClicked();
                }
            });
        }
        boolean topRight = config.getSkipPosition() == SplashConfig.SKIP_POSITION_TOP_RIGHT;
        // Cases: slogan hidden adds a skip at top-end if the config says top right, else at
        // bottom-end; slogan shown adds one only for top right. Each call adds a new skip view, so
        // setAdInfo runs once per view.
        if (!showSlogan || topRight) {
            View skip = LayoutInflater.from(getContext()).inflate(R.layout.view_splash_skip, this, false);
            // Inflated against this view without attaching, so the params are FrameLayout ones
            // from the layout's attributes and the cast holds.
            LayoutParams params = (LayoutParams) skip.getLayoutParams();
            params.gravity = (topRight ? Gravity.TOP : Gravity.BOTTOM) | Gravity.END;
            skip.setOnClickListener(v -> notifySkipClicked());
            addView(skip, params);
        }
    }

    /**
     * The splash is going away; a subclass stops what it runs.
     */
    public void onDismissed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before children see the event, whoever consumes it; raw coordinates are
        // screen-based, unlike the view-local ones isInCustomArea uses.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mViewEventInfo.clickDownX = (int) event.getRawX();
            mViewEventInfo.clickDownY = (int) event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mViewEventInfo.clickUpX = (int) event.getRawX();
            mViewEventInfo.clickUpY = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down inside the area is claimed; the rest of that gesture then comes to
        // onTouchEvent here, while downs elsewhere reach children as usual.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && isInCustomArea(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event is tested on its own: with area (0,0)-(100,100), a down at (10,10) and an up
        // at (10,12) report once, but an up at (200,200) falls to the FrameLayout and reports
        // nothing.
        if (!isInCustomArea(event)) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mViewListener != null) {
            mViewListener.onCustomAreaClicked();
        }
        return true;
    }

    private boolean isInCustomArea(MotionEvent event) {
        // No ad yet or no area means nothing is intercepted; the Rect is compared with view-local
        // coordinates, so it is in this view's pixels.
        Rect area = mSplashAdInfo == null ? null : mSplashAdInfo.getCustomArea();
        return area != null && area.contains((int) event.getX(), (int) event.getY());
    }

    protected void notifyCreateViewSuccess() {
        if (mViewListener != null) {
            mViewListener.onViewCreateSuccess();
        }
    }

    protected void notifyCreateViewFailed() {
        if (mViewListener != null) {
            mViewListener.onViewCreateFailed();
        }
    }

    protected void notifyAdFinished() {
        if (mViewListener != null) {
            mViewListener.onAdFinished();
        }
    }

    protected void notifyAdClicked(ViewEventInfo info) {
        if (mViewListener != null) {
            mViewListener.onAdClicked(info);
        }
    }

    private void notifySkipClicked() {
        if (mViewListener != null) {
            mViewListener.onSkipClicked();
        }
    }

    /**
     * Events from the view to whoever shows it; this base class never calls the video methods
     * itself.
     */
    public interface SplashAdViewListener {
        void onViewCreateSuccess();

        void onViewCreateFailed();

        void onAdClicked(ViewEventInfo info);

        void onSkipClicked();

        void onShareClicked();

        void onAdFinished();

        void onCustomAreaClicked();

        void onVideoStart();

        void onVideoEnd();

        void onVideoError();
    }
}
