/*
 * Builds the reading panel for brightness, night mode, eye-saving mode and theme choice, and keeps
 * its controls in step with ReadingBrightnessFeature. The mode and theme listeners write a change
 * to the feature and then call refreshState, which reads all state back from the feature and
 * redraws the controls. A More Themes button swaps the panel body for a ThemeSelectController in
 * the sub menu frame, and onDetachFromStub swaps it back before the base detach.
 */
package com.evlerio.reader.ui.reading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;
import com.evlerio.core.app.BrightnessMode;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.UmengManager;
import com.evlerio.reader.ui.welcome.DkTipManager;
import com.evlerio.reader.ui.welcome.TipFeature;

public class BrightnessPanel extends ReadingPanelController {

    /**
     * Quick-pick themes. refreshState indexes this array by themeBar child position, so the bar
     * must hold exactly the items the constructor adds, in this order.
     */
    private final ReadingTheme[] themes = new ReadingTheme[]{
            ReadingTheme.THEME1,
            ReadingTheme.THEME14,
            ReadingTheme.THEME8,
            ReadingTheme.THEME18,
    };

    private final ReadingBrightnessFeature brightnessFeature;
    private final SeekBar brightnessSeekBar;
    private final View nightModeButton;
    private final View eyesSavingButton;
    private final LinearLayout themeBar;
    private final FrameLayout subMenuFrame;
    private final View brightnessViewContainer;

    private boolean firstItem = true;
    private AppDialog subController;

    public BrightnessPanel(AppContext context) {
        super(context);

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.reading__reading_brightness_view, null);
        // When ReaderEnv reports forHd, the panel is a fixed 400dp wide; otherwise it fills the
        // parent width.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ReaderEnv.get().forHd() ? DisplayUtils.dip2px(getContext(), 400) : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView);

        brightnessFeature = getContext().queryFeature(ReadingBrightnessFeature.class);
        brightnessSeekBar = (SeekBar) findViewById(R.id.reading__reading_brightness_view__seek_brightness);
        nightModeButton = findViewById(R.id.reading__reading_brightness_view__night_mode);
        eyesSavingButton = findViewById(R.id.reading__reading_brightness_view__eyes_saving);
        themeBar = (LinearLayout) findViewById(R.id.reading__reading_options_view__theme_bar);
        subMenuFrame = (FrameLayout) findViewById(R.id.reading__reading_options_bottom_view__sub_menu_frame);
        brightnessViewContainer = findViewById(R.id.reading__reading_brightness_view);

        // This runs after brightnessFeature is set, because createThemeItem reads its prefs; it
        // adds one item per theme, in array order.
        for (int i = 0; i < this.themes.length; ++i) {
            themeBar.addView(createThemeItem(i));
        }

        // The first sync of the controls to the feature runs before any listener is attached.
        refreshState();

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change brightness, because the setProgress call in refreshState
                // also reaches here with fromUser false and must not write back. Progress is
                // divided by 1000 and mapped linearly onto the range: range [0.1, 1.0] with
                // progress 500 gives 0.1 + 0.9 × 0.5 = 0.55.
                if (fromUser) {
                    float[] range = brightnessFeature.getBrightnessRange();
                    float brightness = range[0] + (range[1] - range[0]) * (progress / 1000.0f);
                    brightnessFeature.setBrightness(brightness);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                getContext().queryFeature(TipFeature.class).onUserInput(getContext(), DkTipManager.UserInput.SEEK_READING_BRIGHTNESS);
                // Touching the bar leaves automatic brightness so that the drag which follows
                // takes effect; refreshState then gives the bar its normal drawable.
                if (brightnessFeature.getBrightnessMode() != BrightnessMode.MANUAL) {
                    brightnessFeature.setBrightnessMode(BrightnessMode.MANUAL);
                    refreshState();
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.reading__reading_brightness_view__auto_brightness).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button's selected state mirrors SYSTEM mode, as set in refreshState, so a
                // click toggles between SYSTEM and MANUAL.
                if (v.isSelected()) {
                    brightnessFeature.setBrightnessMode(BrightnessMode.MANUAL);
                    refreshState();
                } else {
                    brightnessFeature.setBrightnessMode(BrightnessMode.SYSTEM);
                    refreshState();
                }
            }
        });
        nightModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isNightMode = brightnessFeature.inNightMode();
                // The event records the mode being switched to, so leaving night mode logs Day.
                if (isNightMode) {
                    UmengManager.get().onEvent("V2_READING_TOP_TOOLBUTTON", "Day");
                } else {
                    UmengManager.get().onEvent("V2_READING_TOP_TOOLBUTTON", "Night");
                }
                brightnessFeature.setNightMode(!isNightMode);
                refreshState();
            }
        });
        eyesSavingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isEyeSaving = brightnessFeature.inEyesSavingMode();
                brightnessFeature.setEyesSavingMode(!isEyeSaving);
                // The prompt is picked from the state before the toggle: if eye-saving was on, the
                // off message shows.
                getContext().queryFeature(ReaderFeature.class).prompt(getString(isEyeSaving ? R.string.reading__shared__eyes_saving_off : R.string.reading__shared__eyes_saving_on));
                refreshState();
            }
        });
        findViewById(R.id.reading__reading_options_view__more_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while a sub menu is attached does nothing, because attachSubController
                // checks hasSubController.
                attachSubController(new ThemeSelectController(getContext()), null);
            }
        });
    }

    private final void refreshState() {
        // Auto is selected only in SYSTEM mode, and the bar uses the disabled drawable in any mode
        // other than MANUAL.
        findViewById(R.id.reading__reading_brightness_view__auto_brightness).setSelected(brightnessFeature.getBrightnessMode() == BrightnessMode.SYSTEM);

        if (brightnessFeature.getBrightnessMode() == BrightnessMode.MANUAL) {
            brightnessSeekBar.setProgressDrawable(getDrawable(R.drawable.reading__reading_options_view__seek_brightness_normal));
        } else {
            brightnessSeekBar.setProgressDrawable(getDrawable(R.drawable.reading__reading_options_view__seek_brightness_disabled));
        }
        nightModeButton.setSelected(brightnessFeature.inNightMode());
        eyesSavingButton.setSelected(brightnessFeature.inEyesSavingMode());

        float[] range = brightnessFeature.getBrightnessRange();
        // This inverts the drag mapping: brightness 0.55 in range [0.1, 1.0] gives p = 0.5 and
        // progress 500.
        float p = (brightnessFeature.getBrightness() - range[0]) / (range[1] - range[0]);
        brightnessSeekBar.setProgress(Math.round(p * 1000));

        // More Themes is marked only when the current theme is none of the quick picks. For
        // example, THEME8 selects item 2 alone, while a theme outside the array selects More
        // Themes instead.
        boolean otherTheme = true;
        ReadingTheme currentTheme = brightnessFeature.getReadingPrefs().getReadingTheme();
        for (int i = 0; i < themeBar.getChildCount(); i++) {
            if (this.themes[i] == currentTheme) {
                otherTheme = false;
            }
            themeBar.getChildAt(i).setSelected(this.themes[i] == currentTheme);
        }
        findViewById(R.id.reading__reading_options_view__more_themes).setSelected(otherTheme);
    }

    private final ThemeOptionView createThemeItem(final int index) {
        ThemeOptionView themeItem;
        ReadingPrefs prefs = brightnessFeature.getReadingPrefs();
        // A saved custom style for the theme takes precedence over its stock style in the preview.
        if (prefs.hasCustomStyle(this.themes[index])) {
            themeItem = new ThemeOptionView(getContext(), prefs.getCustomStyle(this.themes[index]));
        } else {
            themeItem = new ThemeOptionView(getContext(), prefs.getStyle(this.themes[index]));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // The first item keeps default layout params and each later one gets a 15dp left margin,
        // so items have gaps between them but none before the first.
        if (firstItem) {
            firstItem = false;
        } else {
            lp.setMargins(DisplayUtils.dip2px(getContext(), 15f), 0, 0, 0);
            themeItem.setLayoutParams(lp);
        }
        themeItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chosen quick theme is applied through the feature, then refreshState moves
                // the selection to this item.
                brightnessFeature.prepareThemeChange(1, 0);
                brightnessFeature.setReadingTheme(themes[index]);
                refreshState();
            }
        });
        themeItem.setContentDescription(getResources().getString(R.string.reading__reading_options_view__change_theme));
        return themeItem;
    }

    protected void attachSubController(AppDialog controller, View statusBar) {
        // Only one sub menu can show at a time. The controller is added and its view placed in the
        // frame before activate, and the brightness body stays hidden while the sub menu shows.
        if (!hasSubController()) {
            subController = controller;
            addSubController(subController);
            subMenuFrame.addView(subController.getContentView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            subMenuFrame.setVisibility(View.VISIBLE);
            brightnessViewContainer.setVisibility(View.GONE);
            activate(subController);
        }
    }

    @Override
    protected void onDetachFromStub() {
        // Undoes attachSubController before the base detach runs, so the sub menu can be
        // attached again when the panel shows again.
        if (hasSubController()) {
            subController.requestDetach();
            removeSubController(subController);
            subController = null;
            subMenuFrame.removeAllViews();
            subMenuFrame.setVisibility(View.GONE);
            brightnessViewContainer.setVisibility(View.VISIBLE);
        }
        super.onDetachFromStub();
    }

    /**
     * This is true while a sub menu is attached; the field is cleared only in onDetachFromStub.
     */
    protected boolean hasSubController() {
        return subController != null;
    }
}
