package com.evlerio.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a quoted passage of a book, as pinned beside a note.
 */
public class PinView extends TextView {

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
