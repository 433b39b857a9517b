package com.evlerio.reader.ui.reading;

import android.graphics.drawable.Drawable;

import com.evlerio.core.app.BrightnessMode;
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

    // Brightness and themes
    /**
     * The lowest and the highest brightness the reader sets, from 0 to 1.
     */
    float[] getBrightnessRange();

    float getBrightness();

    void setBrightness(float brightness);

    BrightnessMode getBrightnessMode();

    void setBrightnessMode(BrightnessMode mode);

    boolean inNightMode();

    void setNightMode(boolean nightMode);

    boolean inEyesSavingMode();

    void setEyesSavingMode(boolean eyesSaving);

    ReadingPrefs getReadingPrefs();

    /**
     * Called before the theme changes, for the page to change with the given effect.
     */
    void prepareThemeChange(int effect, int duration);

    void setReadingTheme(ReadingTheme theme);

    boolean isLandscape();

    /**
     * What the reader is doing, such as 4 while a document's media plays.
     */
    void setReadingState(int state, int detail);
}
