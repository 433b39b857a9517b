package com.evlerio.reader.ui.reading;

import android.content.Context;

/**
 * When a bottom banner is shown: isActive tells whether the strategy applies now, show shows the
 * banner or schedules it.
 */
interface AdShowStrategy {
    boolean show(Context context, AdBannerCallback bannerCallback);

    boolean isActive();
}
