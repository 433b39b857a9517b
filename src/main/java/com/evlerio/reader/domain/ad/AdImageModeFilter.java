/*
 * Decides whether an ad from the SDK fits a given slot by testing its image mode and interaction
 * type against fixed accepted values. Each public check returns false for null, then requires the
 * slot's image-mode test and the shared interaction-type test in that order. Because && stops at
 * the first false, at most one rejection is reported per call, and a bad image mode hides a bad
 * interaction type. Page, bottom and interaction-type rejections are sent to AdEventReporter,
 * while inline rejections are not.
 */
package com.evlerio.reader.domain.ad;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evlerio.reader.ad.AdEventReporter;

public class AdImageModeFilter {
    private final AdEventReporter statistics;

    public AdImageModeFilter(@NonNull AdEventReporter statistics) {
        this.statistics = statistics;
    }

    public boolean isValidFeedAd(TTFeedAd nativeAd) {
        if (nativeAd == null) {
            return false;
        }
        return isPageImageMode(nativeAd) && isInteractionValid(
            nativeAd);
    }

    public boolean isValidInlineAd(TTFeedAd nativeAd) {
        if (nativeAd == null) {
            return false;
        }
        return isInlineImageMode(nativeAd) && isInteractionValid(
            nativeAd);
    }

    public boolean isValidNativeAd(TTNativeAd nativeAd) {
        if (nativeAd == null) {
            return false;
        }
        return isBottomImageMode(nativeAd) && isInteractionValid(
            nativeAd);
    }

    private boolean isInlineImageMode(@NonNull TTFeedAd nativeAd) {
        int imageMode = nativeAd.getImageMode();
        // Accepts modes 2, 3 and 4. For example, mode 5 fails here while isPageImageMode accepts
        // it.
        return imageMode == 2 || imageMode == 3
            || imageMode == 4;
    }

    private boolean isBottomImageMode(@NonNull TTNativeAd nativeAd) {
        boolean result;
        int imageMode = nativeAd.getImageMode();
        // Bottom accepts only 2 and 3, the narrowest of the three image-mode sets.
        if (imageMode == 2 || imageMode == 3) {
            result = true;
        } else {
            result = false;
        }
        if (!result) {
            this.statistics.reportInvalidBottomImageMode(imageMode);
        }
        return result;
    }

    private boolean isPageImageMode(@NonNull TTFeedAd nativeAd) {
        boolean result;
        int imageMode = nativeAd.getImageMode();
        // Accepts modes 2 through 5. Any other value, such as 1, is reported with its number
        // before false is returned.
        if (imageMode == 2 || imageMode == 3 || imageMode == 4 || imageMode == 5) {
            result = true;
        } else {
            result = false;
        }
        if (!result) {
            this.statistics.reportInvalidPageAdImageMode(imageMode);
        }
        return result;
    }

    /**
     * Feed ads come through here too, since a TTFeedAd is passed where a TTNativeAd is taken.
     */
    private boolean isInteractionValid(TTNativeAd ad) {
        return isInteractionTypeValid(ad.getInteractionType());
    }

    private boolean isInteractionTypeValid(int type) {
        boolean result;
        if (type == 2 || type == 4 || type == 3) {
            result = true;
        } else {
            result = false;
        }
        if (!result) {
            this.statistics.reportInvalidInteractionType(type);
        }
        return result;
    }
}
