package com.evlerio.reader.ui.reading;

import android.graphics.drawable.Drawable;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.AppDialog;

/**
 * A panel of the reading options, shown over the reading page.
 */
public class ReadingPanelController extends AppDialog {

    public ReadingPanelController(AppContext context) {
        super(context);
    }

    public Drawable getDrawable(int id) {
        return getContext().getDrawable(id);
    }
}
