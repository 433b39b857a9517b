/*
 * Stores the reading page's choices (theme, brightness and its mode, night mode and eye-saving
 * mode) in a private SharedPreferences file named reading_prefs, so each getter returns the last
 * value its setter wrote or a fixed default. Enums are kept by constant name and read back with
 * valueOf. Per-theme colours sit under a key prefix plus the theme's name, and Style carries the
 * pair of colours a view paints with.
 */
package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlerio.core.app.BrightnessMode;

/**
 * The reader's choices, kept in the reading preferences so that they hold on the next open.
 */
public class ReadingPrefs {
    private static final String THEME = "reading_theme";
    private static final String BRIGHTNESS = "brightness";
    private static final String BRIGHTNESS_MODE = "brightness_mode";
    private static final String NIGHT_MODE = "night_mode";
    private static final String EYES_SAVING = "eyes_saving";
    private static final String CUSTOM_BACKGROUND = "custom_background_";
    private static final String CUSTOM_TEXT = "custom_text_";
    private final SharedPreferences prefs;

    /**
     * How a theme paints the page.
     */
    public static class Style {
        public final int backgroundColor;
        public final int textColor;

        Style(int backgroundColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }
    }

    public ReadingPrefs(Context context) {
        prefs = context.getSharedPreferences("reading_prefs", Context.MODE_PRIVATE);
    }

    public ReadingTheme getReadingTheme() {
        return ReadingTheme.valueOf(prefs.getString(THEME, ReadingTheme.THEME1.name()));
    }

    public void setReadingTheme(ReadingTheme theme) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        prefs.edit().putString(THEME, theme.name()).apply();
    }

    /**
     * True when the user gave the theme colours of their own in the theme store.
     */
    public boolean hasCustomStyle(ReadingTheme theme) {
        // Only the background key is checked, so a stored text colour on its own does not count.
        return prefs.contains(CUSTOM_BACKGROUND + theme.name());
    }

    public Style getCustomStyle(ReadingTheme theme) {
        // Keys join the prefix and the constant name, e.g. custom_background_THEME14; each colour
        // falls back on its own to the theme's built-in one.
        return new Style(prefs.getInt(CUSTOM_BACKGROUND + theme.name(), theme.backgroundColor),
                prefs.getInt(CUSTOM_TEXT + theme.name(), theme.textColor));
    }

    public Style getStyle(ReadingTheme theme) {
        // Ignores any stored colours.
        return new Style(theme.backgroundColor, theme.textColor);
    }

    /**
     * The reading brightness, from 0 to 1, used while the mode is manual.
     */
    public float getBrightness() {
        // 0.5 until the user sets a value.
        return prefs.getFloat(BRIGHTNESS, 0.5f);
    }

    public void setBrightness(float brightness) {
        prefs.edit().putFloat(BRIGHTNESS, brightness).apply();
    }

    public BrightnessMode getBrightnessMode() {
        return BrightnessMode.valueOf(prefs.getString(BRIGHTNESS_MODE, BrightnessMode.SYSTEM.name()));
    }

    public void setBrightnessMode(BrightnessMode mode) {
        prefs.edit().putString(BRIGHTNESS_MODE, mode.name()).apply();
    }

    public boolean inNightMode() {
        return prefs.getBoolean(NIGHT_MODE, false);
    }

    public void setNightMode(boolean nightMode) {
        prefs.edit().putBoolean(NIGHT_MODE, nightMode).apply();
    }

    public boolean inEyesSavingMode() {
        return prefs.getBoolean(EYES_SAVING, false);
    }

    public void setEyesSavingMode(boolean eyesSaving) {
        prefs.edit().putBoolean(EYES_SAVING, eyesSaving).apply();
    }
}
