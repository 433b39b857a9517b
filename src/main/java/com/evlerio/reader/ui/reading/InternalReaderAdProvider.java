/*
 * Loads the first ad view for its single slot through the reading ad manager, passing the same
 * quota object on every call, and wraps the view in an AdResult.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;

import com.evlerio.reader.domain.ad.AdPool;

/**
 * Reader ad provider under key "yimi": an ad view of the app's own pool.
 */
class InternalReaderAdProvider extends AdProvider<View> {
    static final String SLOT_ID = "1.115.4.2";
    private final Context context;
    private final ReadingAdManager adManager;
    private final AdCloseListener listener;
    private final AdPool.Quota quota = new AdPool.Quota();

    InternalReaderAdProvider(Context context, ReadingAdManager adManager, AdCloseListener listener) {
        super("yimi");
        this.context = context;
        this.adManager = adManager;
        this.listener = listener;
    }

    @Override
    public AdResult<View> getAdView() {
        // The listener is set again on every call, so the shared manager reports closes to this
        // provider for the ad loaded now.
        adManager.setCallback(listener);
        return new AdResult<>(adManager.loadFirstAd(context,
                adManager.buildAdRequests(new String[]{SLOT_ID}, Integer.MAX_VALUE), quota));
    }
}
