package com.xiaomi.ad.mediation.internal.track;

import android.content.Context;

/**
 * The tracking of one DSP load: how long it took, how many ads came and which error it gave.
 */
public class DspLoadAction {

    public static class Builder extends ActionBuilder<Builder> {
        private int mSelectedAds;

        public Builder(Context context) {
            super(context);
        }

        public Builder latency(long latency) {
            return param("latency", latency);
        }

        public Builder accountType(boolean isTestAccount) {
            return param("accountType", isTestAccount ? 1 : 0);
        }

        public Builder adsCount(int count) {
            return param("adsCount", count);
        }

        public Builder errorCode(String errorCode) {
            return param("errorCode", errorCode);
        }

        public Builder dspAd(DspAd ad) {
            if (ad.isSelected) {
                mSelectedAds++;
            }
            return param("selectedAds", mSelectedAds);
        }
    }

    /**
     * One loaded ad, selected when it is the one shown.
     */
    public static class DspAd {
        public boolean isSelected;
    }
}
