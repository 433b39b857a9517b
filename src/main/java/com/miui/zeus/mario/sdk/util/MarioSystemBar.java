package com.miui.zeus.mario.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * The status bar of an SDK screen: its colour and whether its icons are dark.
 */
public class MarioSystemBar {
    private final Window window;

    private MarioSystemBar(Window window) {
        this.window = window;
    }

    public static MarioSystemBar init(Activity activity) {
        return new MarioSystemBar(activity.getWindow());
    }

    /**
     * Dark icons, for a light status bar colour; from Android 6.
     */
    public void setStatusBarDarkMode(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setStatusBarColor(int color) {
        window.setStatusBarColor(color);
    }
}
