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
}
