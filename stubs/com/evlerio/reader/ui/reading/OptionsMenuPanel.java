/*
 * Stand-in for the reading options panel of the typesetting engine (fonts, spacing, page
 * turning), which is not rebuilt: a plain panel with its title.
 */
package com.evlerio.reader.ui.reading;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.standins.PlainPage;

public class OptionsMenuPanel extends PlainPage {

    public OptionsMenuPanel(AppContext context) {
        super(context, R.string.standins__reading_options, "");
    }
}
