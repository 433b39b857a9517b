package com.evlerio.reader.ui.reading;

import android.view.View;

/**
 * Ad view that exposes its own root view.
 */
public interface SimpleAdView extends BottomAdView {

    View getView();

}
