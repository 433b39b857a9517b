/*
 * On each getAdView call, asks the shared external ad manager for a feed ad view, hands it the
 * close listener, and wraps whatever comes back in an AdResult.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;

import com.evlerio.reader.domain.ad.ToutiaoAdManager;

/**
 * Reader ad provider under key "toutiao": a Toutiao feed ad view.
 */
class ExternalReaderAdProvider extends AdProvider<View> {
    private final Context context;
    private final AdCloseListener listener;

    ExternalReaderAdProvider(Context context, AdCloseListener listener) {
        super("toutiao");
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AdResult<View> getAdView() {
        return new AdResult<>(ToutiaoAdManager.getInstance().createFeedAdView(context, listener));
    }
}
