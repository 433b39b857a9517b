/*
 * A context feature that hands out the reader's layout theme.
 */
package com.evlerio.reader.ui;

import com.evlerio.core.app.Feature;

public interface ReaderThemeFeature extends Feature {
    ReaderTheme getTheme();
}
