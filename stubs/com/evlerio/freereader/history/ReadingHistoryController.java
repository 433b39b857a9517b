/*
 * Stand-in for the reading-history page, which is not rebuilt: a plain page with its title.
 */
package com.evlerio.freereader.history;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.standins.PlainPage;

public class ReadingHistoryController extends PlainPage {

    public ReadingHistoryController(AppContext context) {
        super(context, R.string.standins__reading_history, "");
    }
}
