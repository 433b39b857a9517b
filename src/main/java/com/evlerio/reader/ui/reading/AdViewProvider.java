/*
 * Declares a source that supplies a ready-made ad view.
 */
package com.evlerio.reader.ui.reading;

import android.view.View;

public interface AdViewProvider {
    View getAdView();
}
