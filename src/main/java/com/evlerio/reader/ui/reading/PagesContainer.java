package com.evlerio.reader.ui.reading;

import android.view.View;

/**
 * What holds the reading page views.
 */
public interface PagesContainer {

    Iterable<View> getPageViews();
}
