/*
 * Stand-in for the theme store, which is not rebuilt: a plain page with its title.
 */
package com.evlerio.reader.ui.reading;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.standins.PlainPage;

public class ThemeSelectController extends PlainPage {

    public ThemeSelectController(AppContext context) {
        super(context, R.string.standins__themes, "");
    }
}
