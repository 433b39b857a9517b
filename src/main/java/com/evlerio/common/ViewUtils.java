package com.evlerio.common;

import android.view.View;

/**
 * Small helpers for views.
 */
public class ViewUtils {

    /**
     * Shows or hides a "new" dot.
     */
    public static void setDotVisible(View dot, boolean visible) {
        dot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the view, or takes it out of the layout.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
