package com.evlerio.reader.ui.reading;

/**
 * Host-side state and hooks used by {@link ReadingAdManager}.
 */
public interface ReadingAdHost {
    /**
     * Checked before building app ad views. Page and timed banners check isAdEnabled instead.
     */
    boolean canShowAd();

    boolean isAdEnabled();

    int getCurrentPage();

    void onPageChanged(int page);

    void onAdRefresh();

    void onAdShown();

    void onBookChanged();
}
