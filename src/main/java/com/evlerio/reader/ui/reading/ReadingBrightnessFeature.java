package com.evlerio.reader.ui.reading;

import com.evlerio.core.app.Feature;

/**
 * What the reading screen offers the views and ads shown in it.
 */
public interface ReadingBrightnessFeature extends Feature {
    int getCurrentPage();

    void refreshPage(int page);

    void setInsertAdVisible(boolean visible);

    int getTextColor();
}
