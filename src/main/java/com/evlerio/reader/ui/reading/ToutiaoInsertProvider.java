/*
 * Ad source under key "toutiao" that logs the request and wraps the banner view from
 * ToutiaoAdManager; a null view makes a failed result, so a chain moves on.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.view.View;

import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.reader.domain.ad.ToutiaoAdManager;

class ToutiaoInsertProvider extends AdProvider<View> {

    private Context context;

    ToutiaoInsertProvider(Context context) {
        super("toutiao");
        this.context = context;
    }

    @Override
    public AdResult<View> getAdView() {

        DiagnosticLogger.getInstance().log(LogLevel.INFO, "ad_origin", "ReadingInsert TOU TIAO ");
        return new AdResult<>(ToutiaoAdManager.getInstance().createBannerView(context));
    }
}
