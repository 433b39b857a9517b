/*
 * Stand-in for the Toutiao ad SDK's express ad: render() answers with a blank placeholder view
 * of the slot's express size (in dp), which reports the show once on screen and a click on a tap.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The body is empty in this stub, so the callback is kept nowhere and never called; the real
     * SDK calls it when the user dismisses the ad through its dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void render() {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                final View[] view = new View[1];
                view[0] = new PlainAdView(context, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow(view[0], TTNativeAd.INTERACTION_TYPE_LANDING_PAGE);
                    }
                });
                view[0].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTNativeAd.INTERACTION_TYPE_LANDING_PAGE);
                    }
                });
                listener.onRenderSuccess(view[0], slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
            }
        });
    }
}
