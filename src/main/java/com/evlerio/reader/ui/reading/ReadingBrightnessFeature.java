package com.evlerio.reader.ui.reading;

import android.graphics.drawable.Drawable;

import com.evlerio.core.app.Feature;

/**
 * What the reading screen offers the views and ads shown in it.
 */
public interface ReadingBrightnessFeature extends Feature {
    int getCurrentPage();

    void refreshPage(int page);

    void setInsertAdVisible(boolean visible);

    int getTextColor();

    // Reading ads
    int getMaxAdCount();

    Drawable getAdBackground();

    PageAnimationMode getPageAnimationMode();

    int getValidBrightness();

    void applyBrightness(int brightness);

    void setBrightnessLocked(boolean locked);
}
