/*
 * Stand-in for the reading feedback page (reporting a book), which is not rebuilt: a plain page
 * with its title.
 */
package com.evlerio.reader.ui.reading;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.R;
import com.evlerio.standins.PlainPage;

public class ReadingFeedbackPage extends PlainPage {

    public ReadingFeedbackPage(AppContext context) {
        super(context, R.string.standins__reading_feedback, "");
    }
}
