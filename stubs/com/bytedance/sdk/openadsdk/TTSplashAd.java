/*
 * Stand-in for the Toutiao ad SDK's splash ad: a blank placeholder view with a 跳过 (skip) label.
 * Once on screen it reports the show and, SHOW_MILLIS later, the time-over; a tap on the view is a
 * click, a tap on the label a skip. Download events never come, as it opens no download.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    public static final long SHOW_MILLIS = 3000;
    private final Context context;
    private AdInteractionListener listener;
    private View splashView;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the listener, so it never hears of a download; the real SDK reports
     * download progress to it for ads that download an app.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public View getSplashView() {
        if (splashView == null) {
            splashView = createView();
        }
        return splashView;
    }

    private View createView() {
        final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };
        final PlainAdView view = new PlainAdView(context, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(splashView, TTNativeAd.INTERACTION_TYPE_LANDING_PAGE);
                }
                TTAdSdk.MAIN.postDelayed(timeOver, SHOW_MILLIS);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTAdSdk.MAIN.removeCallbacks(timeOver);
                if (listener != null) {
                    listener.onAdClicked(v, TTNativeAd.INTERACTION_TYPE_LANDING_PAGE);
                }
            }
        });
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.DKGRAY);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTAdSdk.MAIN.removeCallbacks(timeOver);
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }
}
