package com.evlerio.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text label of the app's screens.
 */
public class DkLabelView extends TextView {

    public DkLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
