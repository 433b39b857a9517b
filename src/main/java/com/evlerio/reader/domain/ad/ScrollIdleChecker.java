/*
 * Walks up the parent chain to the nearest Scrollable ancestor and reports idle when that
 * ancestor's idle time is at least 500. Scrollables farther up are ignored, and a view with no
 * Scrollable ancestor counts as idle. Example: 200 gives false, 500 gives true.
 */
package com.evlerio.reader.domain.ad;

import android.view.View;
import android.view.ViewParent;

import com.evlerio.core.ui.Scrollable;

public class ScrollIdleChecker {
    private static final int IDLE_THRESHOLD_MS = 500;

    public static boolean isViewScrollIdle(View view) {
        ViewParent parent = view.getParent();
        while (true) {
            if (parent == null) {
                return true;
            }
            if (parent instanceof Scrollable) {
                if (((Scrollable) parent).getIdleTime() < IDLE_THRESHOLD_MS) {
                    return false;
                }
                break;
            }
            parent = parent.getParent();
        }
        return true;
    }
}
