/*
 * Stand-in for the Toutiao ad SDK's ad loader; the ad service is not rebuilt. Each load answers on
 * the main thread with one plain placeholder ad, or with an error when the slot id is empty.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public static final int ERROR_NO_SLOT = -1;
    private static final String ERROR_NO_SLOT_MESSAGE = "empty slot id";
    private final Context context;

    protected TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    /**
     * The answer comes at once, so within any timeout.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_SLOT, ERROR_NO_SLOT_MESSAGE);
                } else {
                    // Every non-empty slot id succeeds here and no request is made; the real SDK
                    // asks its service and can report an error when there is no ad.
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_SLOT, ERROR_NO_SLOT_MESSAGE);
                } else {
                    listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(slot.getCodeId())));
                }
            }
        });
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_SLOT, ERROR_NO_SLOT_MESSAGE);
                } else {
                    listener.onNativeAdLoad(Collections.singletonList(new TTNativeAd(slot.getCodeId())));
                }
            }
        });
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_SLOT, ERROR_NO_SLOT_MESSAGE);
                } else {
                    List<TTNativeExpressAd> ads = new ArrayList<>();
                    ads.add(new TTNativeExpressAd(context, slot));
                    listener.onNativeExpressAdLoad(ads);
                }
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_SLOT, ERROR_NO_SLOT_MESSAGE);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    // In this stub the video counts as cached as soon as it is loaded, with no
                    // download, unlike the real SDK, which reports caching after fetching the
                    // video.
                    listener.onRewardVideoCached();
                }
            }
        });
    }
}
