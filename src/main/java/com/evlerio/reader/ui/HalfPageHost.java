/*
 * Extends the page host with pushing a dialog as a half page.
 */
package com.evlerio.reader.ui;

import com.evlerio.core.app.AppDialog;

public interface HalfPageHost extends PageHost {
    boolean pushHalfPage(AppDialog dialog);

    boolean pushHalfPageSmoothly(AppDialog dialog, Runnable runnable);
}
