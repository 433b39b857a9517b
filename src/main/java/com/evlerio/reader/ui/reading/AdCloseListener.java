package com.evlerio.reader.ui.reading;

import android.view.View;

/**
 * Told when the user closes an ad.
 */
public interface AdCloseListener {
    void onAdClosed(View adView);
}
